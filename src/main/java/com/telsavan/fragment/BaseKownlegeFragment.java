/*
 * Fetches a JSON array of items, each with an id and title, and lists them; tapping a row opens
 * that item in HealthNewsShowFragment. onActivityCreated shows the progress bar and, when the
 * network is up, starts a background thread that stores the response text in JSONResult. The
 * thread then messages the handler, which parses and binds the list on the main thread. JSONResult
 * is shared by the fetch thread and the handler, and kownlegeList by the binder and the click
 * listener.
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

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.BaseKownlegeAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.BaseKnowlegeItem;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseKownlegeFragment extends Fragment {
	private static final String TAG = "BaseKownlegeFragment";
	private MainActivity activity;
	private ListView list;
	private ProgressBar mProgress;
	/**
	 * Written on the fetch thread and read by the handler after the message arrives; it stays as
	 * it was if the fetch failed.
	 */
	private String JSONResult;
	/**
	 * The same list object is handed to the adapter, so a row position indexes it directly.
	 */
	private List<BaseKnowlegeItem> kownlegeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_kownlege_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		list = (ListView) activity.findViewById(R.id.kownlege_list);
		// With no network nothing is fetched, the progress bar is hidden and the list stays empty,
		// with no toast.
		if (activity.isNetworkState()) {
			startConnectServer();
		} else {
			mProgress.setVisibility(View.INVISIBLE);
		}

	}

	private void updateListView() {
		list.setAdapter(new BaseKownlegeAdapter(activity,
				kownlegeList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped row's position; tapping the third row gives index 2.
				BaseKnowlegeItem item = kownlegeList.get(arg2);
				
				// Only the id and title are passed on; the third ShareEntry argument is null.
				ShareEntry entry = new ShareEntry(item.getID(), item.getTitle(),  null);

				activity.replaceFragment(new HealthNewsShowFragment(entry));
			}
		});
	}

	/**
	 * Created on the main thread, so bindList may touch views here. If the fetch failed,
	 * JSONResult keeps its old value (null on first load): nothing is bound, the progress bar is
	 * hidden and the error toast shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (JSONResult != null) {
				bindList(JSONResult);

			} else {
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void startConnectServer() {
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent whether or not the fetch succeeded, so the handler runs exactly once per
				// fetch.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetBaseKownlegeUrl();
		try {
			// Runs on the thread from startConnectServer, not the main thread. Any exception is
			// caught below and leaves JSONResult unchanged.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI);
			Log.d("SIMMON", TAG + "  JSONResult=" + JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindList(String mJsonObject) {

		try {
			// Each element needs string fields "iD" and "title". A bad element throws and ends the
			// loop, but items added before it remain shown, and the error toast is shown. An empty
			// array leaves the progress bar visible.
			JSONArray aNews = new JSONArray(mJsonObject);
			Log.d("SIMMON", TAG + "aNews.length=" + aNews.length());
			// A new list on every bind, so binding again does not add to the old items.
			kownlegeList = new ArrayList<BaseKnowlegeItem>();

			for (int i = 0; i < aNews.length(); i++) {
				BaseKnowlegeItem item = new BaseKnowlegeItem();
				item.setID(aNews.getJSONObject(i).getString("iD"));
				item.setTitle(aNews.getJSONObject(i).getString("title"));
				kownlegeList.add(item);
				// The adapter is set again after each added item, so rows appear as elements are
				// parsed.
				updateListView();
				mProgress.setVisibility(View.INVISIBLE);
			}

		} catch (JSONException e) {
			Log.d("SIMMON", TAG + "aNews.length@@@=");
			e.printStackTrace();
			mProgress.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Same page name as onPageStart in onResume so the analytics calls pair up.
		MobclickAgent.onPageEnd("基础知识");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("基础知识");
	}
}
