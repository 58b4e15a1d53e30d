/*
 * Shows two about-us texts, each indented with leading spaces, and a back button that returns to
 * the home screen through the hosting MainActivity. Views are looked up from the activity once it
 * is created, so the layout from onCreateView must already be attached.
 */
package com.telsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUsFragment extends Fragment {
	private MainActivity activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a MainActivity; any other host throws
		// ClassCastException here.
		activity = (MainActivity) getActivity();
		TextView aboutText = (TextView) activity.findViewById(R.id.about_text);
		aboutText.setText("        " + getString(R.string.about_us_str));
		TextView aboutText2 = (TextView) activity.findViewById(R.id.about_us_text2);
		aboutText2.setText("        " + getString(R.string.about_us_str1));

		Button back = (Button) activity.findViewById(R.id.back_bt);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.backToHome();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about_our_layout, null);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume so the two analytics calls match up
		// as one page visit.
		MobclickAgent.onPageEnd("About US");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("About US");
	}
	

}
