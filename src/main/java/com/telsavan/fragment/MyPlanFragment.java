/*
 * Shows the current user's plans in a list, with a back icon that returns to the home screen. A
 * worker thread fetches the plan list for the stored user id into JSONResult and posts message 0.
 * handler then parses the result into planlist and binds MyPlanListItemAdapter. The adapter
 * receives this fragment, and updateList repeats the whole fetch, so each reload rebuilds planlist
 * and a fresh adapter.
 */
package com.telsavan.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.MyPlanListItemAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.MyPlanItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPlanFragment extends Fragment {
	private static final String TAG = "MyPlanFragment";
	private AlertDialog dialog;
	private String JSONResult;
	private ProgressBar mProgress;
	private MainActivity activity;
	private ListView mPlanList;
	private List<MyPlanItem> planlist;
	private ImageView backIcon;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		backIcon = (ImageView) activity
				.findViewById(R.id.my_plan_sub_header_left_img);
		backIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				activity.backToHome();
			}
		});
		mProgress = (ProgressBar) getView().findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		// The list is found through the activity, unlike the spinner, which comes from getView().
		mPlanList = (ListView) activity.findViewById(R.id.my_plan_list);
		Log.d("SIMMON", "MyPlanFragment  " + "     onActivityCreated   ");
		startConnectServer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.my_plan_list_fragment, container,
				false);

	}

	/**
	 * Called from both the success and failure paths. If planlist is still null because nothing
	 * was ever parsed, the list is left as it was and only the spinner is hidden.
	 */
	private void updateListView() {
		mProgress.setVisibility(View.INVISIBLE);
		if (planlist != null) {
			MyPlanListItemAdapter adapter = new MyPlanListItemAdapter(this,
					activity, planlist);
			mPlanList.setAdapter(adapter);
		}
	}

	/**
	 * Public reload entry point; each call starts its own thread, and that thread posts its own
	 * message when it finishes.
	 */
	public void updateList() {
		startConnectServer();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A null result clears any earlier plans and rebinds, so the list shows empty
				// rather than old rows.
				if (JSONResult != null) {
					bindList(JSONResult);
				} else {
					mProgress.setVisibility(View.INVISIBLE);
					if (planlist != null) {
						// Calling removeAll with the list itself empties it in place.
						planlist.removeAll(planlist);
					}
					updateListView();
				}
				break;
			}
		}
	};

	private void startConnectServer() {
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	
	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetMyPlanList();
		int userId = ApplicationController.getInstance().getDataManger()
				.getUserId();
		// The request fields are the user id and a fixed 1; id 7, for example, gives base + "7,1".
		String url = urlAPI + userId + "," + 1;

		try {
			JSONResult = HttpTools.getInstance().getJSONArray(url);
			Log.d("SIMMON", "MyPlanFragment" + "  JSONResult= " + JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindList(final String mJsonObject) {
		try {
			// A new list is created before parsing, so items from an earlier load never mix with
			// this one.
			planlist = new ArrayList<MyPlanItem>();
			JSONArray datas = new JSONArray(mJsonObject);
			for (int i = 0; i < datas.length(); i++) {
				MyPlanItem item = new MyPlanItem();
				// Key names are matched exactly, so the GUID comes from "ID" while the plan id
				// comes from "planID".
				item.setGUID(datas.getJSONObject(i).getString("ID"));
				item.setPlanId(datas.getJSONObject(i).getInt("planID"));
				item.setPlanName(datas.getJSONObject(i).getString("planName"));
				item.setCounterDays(datas.getJSONObject(i).getInt(
						"counterDays"));
				item.setPlanDays(datas.getJSONObject(i).getInt("planDays"));
				item.setRemark(datas.getJSONObject(i).getString("remark"));
				// The keys weekday1 to weekday7 are copied as ints into week1 to week7.
				item.week1 = datas.getJSONObject(i).getInt("weekday1");
				item.week2 = datas.getJSONObject(i).getInt("weekday2");
				item.week3 = datas.getJSONObject(i).getInt("weekday3");
				item.week4 = datas.getJSONObject(i).getInt("weekday4");
				item.week5 = datas.getJSONObject(i).getInt("weekday5");
				item.week6 = datas.getJSONObject(i).getInt("weekday6");
				item.week7 = datas.getJSONObject(i).getInt("weekday7");
				planlist.add(item);
			}
			updateListView();
		} catch (JSONException e) {
			mProgress.setVisibility(View.INVISIBLE);
			updateListView();
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end and start are paired by the same page name in onPause and onResume.
		MobclickAgent.onPageEnd("我的计划");
 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的计划");
 
	}


}
