/*
 * Hosts a three-tab plan browser whose tabs are TextViews found in the activity's layout, not in
 * this fragment's own view. Each tab click swaps a PlanListFragment built with a different filter
 * code into contenter_frame. It then restyles the tabs so the chosen one gets the highlight
 * drawable and black text, and the other two are transparent with green text. onActivityCreated
 * wires the listeners and shows the PROJECT_ALL list first, and a separate image in the activity
 * restarts MainActivity. onResume and onPause bracket the page for MobclickAgent analytics.
 */
package com.telsavan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 健身方案
 * */
public class HealthProjectFragment extends Fragment implements View.OnClickListener {
	/**
	 * The three tabs. They are looked up through the activity, so they must already exist in its
	 * view hierarchy when onActivityCreated runs.
	 */
	private TextView health_project_bt, health_project_other_bt,
			health_project_all_bt;
	private MainActivity activity;
	/**
	 * Filter codes passed to PlanListFragment: health_project_bt uses PROJECT_ALL (-1),
	 * health_project_other_bt uses PROJECT_PART (0), and health_project_all_bt uses PROJECT_WHOLE
	 * (1).
	 */
	private final static int PROJECT_PART = 0, PROJECT_WHOLE = 1,
			PROJECT_ALL = -1;
	private ImageView menusImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_project_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the host is not a MainActivity.
		// replaceFragmentNotAddToStatck reads this field, so it must not be called before this
		// line runs.
		activity = (MainActivity) getActivity();
		menusImg = (ImageView) activity.findViewById(R.id.select_bt);
		menusImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MainActivity.class);
				// 当你打开一个 Activity 时，如果系统的任务栈中已经有一个相同的 Activity 的实例存在，系统会将该
				// Activity 实例之上的其他的 Activity 清空，使这个 Activity 实例处于栈顶的位置，从而实现启动
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		health_project_bt = (TextView) activity
				.findViewById(R.id.health_project_bt);
		health_project_bt.setOnClickListener(this);
		health_project_other_bt = (TextView) activity
				.findViewById(R.id.health_project_other_bt);
		health_project_other_bt.setOnClickListener(this);
		health_project_all_bt = (TextView) activity
				.findViewById(R.id.health_project_all_bt);
		health_project_all_bt.setOnClickListener(this);
		// The starting state matches the health_project_bt click branch, except that the other two
		// tabs keep the text colour from the layout instead of being set green.
		replaceFragmentNotAddToStatck(new PlanListFragment(PROJECT_ALL));
		health_project_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
		health_project_bt.setTextColor(Color.BLACK);
		health_project_other_bt.setBackgroundColor(Color.TRANSPARENT);
		health_project_all_bt.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Replaces whatever occupies contenter_frame without adding the transaction to the back stack,
	 * so Back does not return to the previously selected tab's list.
	 */
	public void replaceFragmentNotAddToStatck(Fragment newfragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.contenter_frame, newfragment);
		ft.commit();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// Each branch does the same three steps for its own tab: swap in a new PlanListFragment,
		// highlight the clicked tab, then reset the other two. Any other view id falls to default
		// and changes nothing.
		switch (id) {
		case R.id.health_project_bt:
			replaceFragmentNotAddToStatck(new PlanListFragment(PROJECT_ALL));
			health_project_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			health_project_bt.setTextColor(Color.BLACK);
			health_project_other_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_other_bt.setTextColor(getResources().getColor(
					R.color.green));
			health_project_all_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_all_bt.setTextColor(getResources().getColor(
					R.color.green));
			break;
		case R.id.health_project_other_bt:
			replaceFragmentNotAddToStatck(new PlanListFragment(PROJECT_PART));
			health_project_other_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			health_project_other_bt.setTextColor(Color.BLACK);
			health_project_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_all_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_bt.setTextColor(getResources().getColor(
					R.color.green));
			health_project_all_bt.setTextColor(getResources().getColor(
					R.color.green));

			break;
		case R.id.health_project_all_bt:
			replaceFragmentNotAddToStatck(new PlanListFragment(PROJECT_WHOLE));

			health_project_all_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			health_project_all_bt.setTextColor(Color.BLACK);
			health_project_other_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_other_bt.setTextColor(getResources().getColor(
					R.color.green));
			health_project_bt.setBackgroundColor(Color.TRANSPARENT);
			health_project_bt.setTextColor(getResources().getColor(
					R.color.green));

			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so the two calls mark the start and
		// end of one visit to this page.
		MobclickAgent.onPageEnd("健身方案主页"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健身方案主页"); 
	}

}
