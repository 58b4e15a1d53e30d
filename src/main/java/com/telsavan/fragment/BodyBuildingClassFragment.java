/*
 * Menu screen whose three buttons each swap the content of MainActivity for a new fragment: a news
 * list, the item list that BaseKownlegeFragment loads, and a video list. A fresh fragment is built
 * on every tap, so each screen opens with no state kept from an earlier visit. Page start and end
 * are reported to analytics as the fragment resumes and pauses.
 */
package com.telsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

public class BodyBuildingClassFragment extends Fragment {
	private MainActivity activity;
	private Button newsBt;
	private Button konwLegebt;
	private Button videoBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.body_building_class_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		newsBt = (Button) activity.findViewById(R.id.health_newsBt);
		newsBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.replaceFragment(new HealthNewsFragment());
			}
		});

		konwLegebt = (Button) activity.findViewById(R.id.health_knowlegeBt);
		konwLegebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.replaceFragment(new BaseKownlegeFragment());
			}
		});
		videoBt = (Button) activity.findViewById(R.id.health_videoBt);
		videoBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.replaceFragment(new HealthVideoListFragment());
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Same page name as onPageStart in onResume so the pair matches.
		MobclickAgent.onPageEnd("健身课堂");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健身课堂");
	}
}
