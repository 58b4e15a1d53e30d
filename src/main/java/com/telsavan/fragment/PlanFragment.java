/*
 * Shows the items of one plan for the current user. onActivityCreated wires the note popup, back
 * and start buttons in the host MainNoSlidingMenuActivity. When the network is up, it fetches the
 * items on a worker thread that hands off to handler. bindList turns the JSON into PlanItem
 * objects, and UpdateListView fills the header from the first item and sets up a swipe list.
 * Tapping a row opens ProjectDoFragment at that position. A one-time HintFragment is shown
 * according to a stored flag, and onClickOk hides it and clears that flag.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.adapter.PlanItemAdapter;
import com.telsavan.http.HasInMyPlan;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanItem;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements HintFragment's listener so the hint placed by showHintFragment can call onClickOk on
 * this fragment.
 */
@SuppressLint("ValidFragment")
public class PlanFragment extends Fragment implements HintFragment.HintFragmentOKonClickListener {

	private static final String TAG = "PlanFragment";

	private MainNoSlidingMenuActivity activity;
	private PlanItem planItem;
	private ProgressBar mProgress;

	private List<PlanItem> planList;
	private SwipeListView list;

	private TextView planTitle;
	private TextView planSubtitle;
	private TextView planDate;
	private TextView planDateTitle;

	private int planId;
	private String remark;
	private TextView noteConent;

	private ImageView sub_back;
	private ImageView sub_note;
	private ImageView sub_time;

	private View noteLayout;
	private View hintFragment;

	/**
	 * This default is overwritten in onActivityCreated with the stored hint state before it is
	 * used.
	 */
	private boolean isDisplayHint = true;
	
	/**
	 * planId selects which items are fetched and is passed on to the adapter and
	 * ProjectDoFragment. remark becomes the note popup text.
	 */
	@SuppressLint("ValidFragment")
	public PlanFragment(int planId, String remark) {
		this.planId = planId;
		this.remark = remark;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainNoSlidingMenuActivity) getActivity();
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		// The bar stays visible until handler runs, or is hidden at once when there is no network.
		mProgress.setVisibility(View.VISIBLE);
		
		// The note popup starts hidden. sub_note shows it, and tapping the popup itself hides it
		// again.
		noteLayout = activity.findViewById(R.id.plan_note_layout);
		noteLayout.setVisibility(View.INVISIBLE);
		noteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				noteLayout.setVisibility(View.INVISIBLE);
			}
		});
		noteConent = (TextView) activity.findViewById(R.id.note_content);
		noteConent.setText(remark);

		sub_back = (ImageView) activity.findViewById(R.id.sub_botton_back);
		sub_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.backToHome();

			}
		});

		sub_note = (ImageView) activity.findViewById(R.id.sub_botton_note);
		sub_note.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				noteLayout.setVisibility(View.VISIBLE);
			}
		});

		sub_time = (ImageView) activity.findViewById(R.id.sub_botton_time);
		sub_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The plan starts at its first item, so a list not yet loaded or empty starts nothing.
				if (planList != null && !planList.isEmpty() && activity.isNetworkState()) {
					new HasInMyPlan(activity, planId, planList, 0);
				}
			}
		});

		planTitle = (TextView) activity.findViewById(R.id.plan_title);
		planTitle.setTypeface(ApplicationController.getInstance().typeFZDH);

		planSubtitle = (TextView) activity.findViewById(R.id.plan_subtitle);

		planDate = (TextView) activity.findViewById(R.id.plan_date);
		Typeface typeUS = Typeface.createFromAsset(activity.getAssets(),
				"US101.ttf");
		planDateTitle = (TextView) activity.findViewById(R.id.plan_date_title);
		planDateTitle.setTypeface(typeUS);

		list = (SwipeListView) activity.findViewById(R.id.plan_list);
		
		// Without a network no request is sent, so handler never runs and planList stays null.
		if (activity.isNetworkState()) {
			startConnectServer();
		}else{
			mProgress.setVisibility(View.INVISIBLE);
		}
		hintFragment = activity.findViewById(R.id.hint_fragment);
		// If the flag is true, the hint is shown. If it is false, onClickOk hides the container
		// and stores false again.
		isDisplayHint = ApplicationController.getInstance().getDataManger().getHintPlanitemState();
		if(isDisplayHint){
			showHintFragment();
		}else{
			onClickOk();
		}
		
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.plan_fragment, container, false);
		return view;
	}

	public void openProcessBar() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void CloseProcessBar() {
		mProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requires a non-empty planList, because the header comes from item 0. With type values x, y
	 * and z, the subtitle reads "x/y/z".
	 */
	private void UpdateListView() {

		planItem = planList.get(0);

		planTitle.setText(planItem.getPlanName());

		String match = planItem.getType_match();
		String type_place = planItem.getType_place();
		String type_part = planItem.getType_part();

		String baseInfo = match + "/" + type_place + "/" + type_part;

		planSubtitle.setText(baseInfo);

		PlanItemAdapter adapter = new PlanItemAdapter(this, activity, planList,
				list, planId);

		list.setAdapter(adapter);
		// Rows swipe left only, and a swipe reveals the back view with a 200 ms animation. A long
		// press also opens a row.
		list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		list.setAnimationTime(200);
		list.setSwipeOpenOnLongPress(true);
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {

				// ProjectDoFragment receives the whole list and the tapped position, not just the
				// tapped item.
				ProjectDoFragment fragment = new ProjectDoFragment(planId,
						planList, position,false);
				activity.replaceFragment(fragment);

			}
		});
	}

	private String JSONResult;

	private void startConnectServer() {

		new Thread() {
			@Override
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The message is sent even after a failure, so the progress bar is always hidden
				// afterwards.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {

		String urlAPI = GetUrl.GetPlanItemsURL();
		int userId = ApplicationController.getInstance().getDataManger().getUserId();
		// The user id and plan id are appended to the base URL with a comma between them. For
		// example, user 12 and plan 7 give the base followed by "12,7".
		urlAPI = urlAPI + userId + "," + planId;
		
		try {
			// Any exception is printed and swallowed, which leaves JSONResult unchanged: null on
			// the first load.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI);
			Log.d("SIMMON", "JSONResult="+JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The progress bar is hidden whether or not a result arrived. A null result leaves the
			// list as it was and says the network failed.
			mProgress.setVisibility(View.INVISIBLE);
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void bindList(String mJsonObject) {

		try {
			JSONArray datas = new JSONArray(mJsonObject);

			planList = new ArrayList<PlanItem>();

			for (int i = 0; i < datas.length(); i++) {
				PlanItem item = new PlanItem();
				// Every element needs all of these keys with these types. One missing or mistyped
				// key throws JSONException, abandons the parse and skips UpdateListView, and
				// planList keeps only the items read before it.
				item.setID(datas.getJSONObject(i).getString("ID"));
				item.setfitID(datas.getJSONObject(i).getInt("fitID"));
				item.setPlanContent(datas.getJSONObject(i).getString("itemContent"));
				item.setplanID(datas.getJSONObject(i).getInt("planID"));
				item.setsortID(datas.getJSONObject(i).getInt("sortID"));
				item.settheGroup(datas.getJSONObject(i).getInt("theGroup"));
				item.settheNumber(datas.getJSONObject(i).getInt("theNumber"));
				item.settheUnit(datas.getJSONObject(i).getString("theUnit"));
				item.setplanName(datas.getJSONObject(i).getString("planName"));
				item.setType_match(datas.getJSONObject(i).getString("type_match"));
				item.setType_place(datas.getJSONObject(i).getString("type_place"));
				item.settype_part(datas.getJSONObject(i).getString("type_part"));

				item.sethasFinished(datas.getJSONObject(i).getInt("hasFinished"));

				// myPlanID is assigned to the field directly, as a string.
				item.myPlanID = datas.getJSONObject(i).getString("myPlanID");
				
				planList.add(item);

			}
			// A plan with no items has no header to show and no rows.
			if (!planList.isEmpty()) {
				UpdateListView();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickOk() {
		// Clearing the stored flag means onActivityCreated skips the hint the next time this
		// screen opens.
		hintFragment.setVisibility(View.INVISIBLE);
		ApplicationController.getInstance().getDataManger().setHintPlanitemState(false);
		
	}

	public void showHintFragment() {
		HintFragment fragment = new HintFragment();
		// Registers this fragment as the listener, so a tap on the hint runs onClickOk.
		fragment.setHintTextImg(this, false);
		// replace swaps out any fragment already in the hint_fragment container.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.hint_fragment, fragment).commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("计划列表");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("计划列表");
	}
	
}
