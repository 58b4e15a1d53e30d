/*
 * Shows a hint layout and reports a tap anywhere on it to the listener set through setListener. It
 * also reports page start and end to the Umeng analytics agent.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class PlanDoHintFragment extends Fragment implements View.OnClickListener {

	
	PlanDoHintFragmentOKonClickListener mListener;

	private View hintLayout;
	
	public void setListener(PlanDoHintFragmentOKonClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plan_do_hint_layout, null);
		hintLayout = view.findViewById(R.id.plan_do_hint_fragment_layout);
		hintLayout.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View arg0) {

		// setListener must have been called before the first tap, because the listener is used
		// here without a null check.
		mListener.onClickOk();

	}
	
	public interface PlanDoHintFragmentOKonClickListener {
		void onClickOk();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so the analytics library
		// can time this page.
		MobclickAgent.onPageEnd("运动主页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("运动主页");
	}
}
