/*
 * Lists the current user's saved knowledge items and opens an item when it is tapped.
 * onActivityCreated shows a spinner and starts a plain thread, which fetches the collect list for
 * the stored user's id into JSONResult and then posts message 0 to handler. handler runs on the
 * Looper of the thread that created it. It either parses the string into kownlegeList and binds
 * BaseKownlegeAdapter, or shows a network-error toast. JSONResult and kownlegeList are shared by
 * the worker thread, the handler and the item click listener.
 */
package com.telsavan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.BaseKownlegeAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.BaseKnowlegeItem;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.telsavan.util.UserInfo;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCollectFragment extends Fragment {
	private static final String TAG = "MyCollectFragment";
	private MainActivity activity;
	private ProgressBar mProgress;
	private ListView list;
	private String JSONResult;
	private List<BaseKnowlegeItem> kownlegeList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_collect_fragment, container,
				false);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		// The spinner and list come from this fragment's own view, while the sub header is found
		// through the activity.
		mProgress = (ProgressBar) getView().findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		SubHeaderView sub_header = (SubHeaderView) activity
				.findViewById(R.id.sub_header);
		sub_header.setTitle(getString(R.string.my_collect_title));
		sub_header.setViewFragmentManger(activity);

		list = (ListView) getView().findViewById(R.id.kownlege_list);
		startConnectServer();
	}

	
	private void updateListView() {
		list.setAdapter(new BaseKownlegeAdapter(activity,
				kownlegeList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which matches an index in kownlegeList
				// because the adapter was built from that same list.
				BaseKnowlegeItem item = kownlegeList.get(arg2);
				ShareEntry entry = new ShareEntry(item.getID(), item.getTitle(),
						null);
				activity.replaceFragment(new HealthNewsShowFragment(entry));
			}
		});
	}

	/**
	 * Hides the spinner whatever the outcome. A null JSONResult means the fetch threw or returned
	 * nothing, so the error toast is shown instead of a list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgress.setVisibility(View.INVISIBLE);
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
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
				// Sent even after an exception, so the handler always gets to hide the spinner.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.getMyCollectListUrl();
		UserInfo userInfo=ApplicationController.getInstance().getDataManger().getUserInfo();
		// The id is appended straight to the base URL; id 7, for example, gives base + "7".
		String url = urlAPI + userInfo.getUserId();
		try {
			// Runs on the worker thread. Any exception is swallowed and leaves JSONResult
			// unchanged, which is null on the first load.
			JSONResult = HttpTools.getInstance().getJSONArray(url);
			Log.d("SIMMON", "MyCollectFragment"+"  JSONResult="+JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void bindList(final String mJsonObject) {
		try {
			// Each element must have "iD" and "title" readable as strings, and an empty array
			// gives an empty list. A missing key aborts the whole bind and shows the error toast
			// without setting an adapter.
			JSONArray aNews = new JSONArray(mJsonObject);
			Log.d("SIMMON", "MyCollectFragment"+"aNews.length="+aNews.length());
			
			kownlegeList = new ArrayList<BaseKnowlegeItem>();
			for (int i = 0; i < aNews.length(); i++) {
				BaseKnowlegeItem item = new BaseKnowlegeItem();
				item.setID(aNews.getJSONObject(i).getString("iD"));
				item.setTitle(aNews.getJSONObject(i).getString("title"));
				kownlegeList.add(item);
			}
			updateListView();
		} catch (JSONException e) {
			Log.d("SIMMON", "MyCollectFragment"+"aNews.length@@@=");

			e.printStackTrace();
			Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page start and end are paired by the same name across onResume and onPause.
		MobclickAgent.onPageEnd("My Collect");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("My Collect");
	}


}
