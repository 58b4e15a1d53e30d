/*
 * Fetches a JSON array of knowledge entries from the server and shows their titles in a list;
 * tapping a row opens HealthNewsShowFragment for that entry. onActivityCreated calls iniDate,
 * which finds the progress bar, sub header and list through the host MainActivity and starts a
 * worker thread. The thread stores the raw response in JSONResult and then messages handler.
 * handler either parses the response with bindList or shows a network error. kownlegeList is
 * shared by the adapter and the row click listener.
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
import com.telsavan.view.SubHeaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NormalQuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_kownlege_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView has inflated the layout, so iniDate can find the list by id
		// through the activity.
		iniDate();
	}

	
	private MainActivity activity;
	private List<BaseKnowlegeItem> kownlegeList;
	
	/**
	 * Written by the worker thread and read by handler. It stays null when the request throws, and
	 * handler treats null as a network failure.
	 */
	private String JSONResult;
	private ProgressBar mProgress;
	private ListView list;
	
	private static final String TAG = "NormalQuestionFragment";
	
	/**
	 * The views must be looked up before startConnectServer, because handler uses mProgress and
	 * activity as soon as the thread finishes.
	 */
	private void iniDate() {
		activity = (MainActivity) getActivity();
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);

		SubHeaderView sub_header=(SubHeaderView)activity.findViewById(R.id.sub_header);
		String title=getString(R.string.base_kownlege_title);
		sub_header.setTitle(title);
		sub_header.setViewFragmentManger(activity);
		
		list=(ListView)activity.findViewById(R.id.kownlege_list);
		startConnectServer();
	}
	
	private void updateListView(){
		BaseKownlegeAdapter mAdapter=new  BaseKownlegeAdapter(activity, kownlegeList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped row's position, which matches the order of kownlegeList that
				// was given to the adapter.
				BaseKnowlegeItem item = kownlegeList.get(arg2);
				ShareEntry entry = new ShareEntry(item.getID(), item.getTitle(), null);
				
				HealthNewsShowFragment newsShowFragment = new HealthNewsShowFragment(entry);
				activity.replaceFragment(newsShowFragment);
			}
			
		});
	}
	
	private void startConnectServer() {
		new Thread() {
			@Override
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The message is sent even after an exception, so handler runs once for every
				// request.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void InitThisView() throws IOException {

		String urlAPI = GetUrl.GetBaseKownlegeUrl();
		try {
			// Any exception is printed and swallowed here, which leaves JSONResult at its previous
			// value.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI);
			Log.d("SIMMON", "NormalQuestionFragment  JSONResult="+JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each element needs the string fields "iD" and "title". A missing key throws JSONException
	 * and stops the loop. The adapter is rebuilt after every add, so rows parsed before the
	 * failure stay shown: if the third of three elements lacks "title", two rows appear.
	 */
	private void bindList(String mJsonObject) {
		// BASE KNOWLEGE
		try {

			JSONArray aNews = new JSONArray(mJsonObject);
			
			Log.d("SIMMON", "NormalQuestionFragmentaNews.length="+aNews.length());
			
			kownlegeList = new ArrayList<BaseKnowlegeItem>();
			for (int i = 0; i < aNews.length(); i++) {
				BaseKnowlegeItem item = new BaseKnowlegeItem();
				item.setID(aNews.getJSONObject(i).getString("iD"));
				item.setTitle(aNews.getJSONObject(i).getString("title"));

				kownlegeList.add(item);
				updateListView();
				
				mProgress.setVisibility(View.INVISIBLE);
				
			}

		} catch (JSONException e) {
			Log.d("SIMMON", "NormalQuestionFragmentaNews.length@@@=");
			e.printStackTrace();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A non-null result may still be invalid JSON, and bindList then catches and logs the
			// error.
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
