/*
 * Shows the password-recovery screen inside the login activity. onCreateView inflates the layout
 * and onActivityCreated titles the sub header, which it finds through the activity.
 */
package com.telsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.LoginActivity;
import com.telsavan.R;
import com.telsavan.view.SubHeaderView;

public class FindPSW extends Fragment{
	
	private SubHeaderView sub_header;
	private LoginActivity activity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity=(LoginActivity)getActivity();
		
		sub_header=(SubHeaderView)activity.findViewById(R.id.sub_header);
		sub_header.setTitle(getString(R.string.find_pwd_title));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root attributes are not resolved against the
		// container.
		return inflater.inflate(R.layout.findpwd, null);
	}
}
