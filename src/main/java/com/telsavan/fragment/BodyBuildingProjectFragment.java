/*
 * Screen with a single button that starts MainNoSlidingMenuActivity as a separate activity instead
 * of swapping a fragment inside MainActivity. Page start and end are reported to analytics on
 * resume and pause.
 */
package com.telsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telsavan.MainActivity;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

public class BodyBuildingProjectFragment extends Fragment {
	private MainActivity activity;
	private Button project;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.body_building_project_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		project = (Button) activity.findViewById(R.id.bodybuild_project);
		project.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An explicit intent with no extras, so the new activity gets no data from this
				// screen.
				Intent intent = new Intent(activity,
						MainNoSlidingMenuActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Same page name as onPageStart in onResume so the pair matches.
		MobclickAgent.onPageEnd("健身方案");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健身方案");
	}
}
