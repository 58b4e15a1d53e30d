/*
 * Shows the trainer list used for asking questions. onActivityCreated seeds the list with a
 * placeholder TrainerInfo with id 0. With a network, it fetches the trainer-list JSON on a
 * background thread and then signals the handler. The handler appends the parsed trainers after
 * the placeholder and binds the adapter, or shows a network error toast when nothing arrived. Row
 * 0 opens QuestionDialogFragment with id 0 and an empty photo; every other row opens
 * TrainerFragment for its trainer.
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

import com.telsavan.QuestionTrainerActivity;
import com.telsavan.R;
import com.telsavan.adapter.TrainerInfoAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.TrainerInfo;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrainerListFragment extends Fragment {
	private static final String TAG = "TrainerListFragment";
	private View view;
	private ListView mTrainerList;
	private QuestionTrainerActivity activity;
	private List<TrainerInfo> trainers;
	private String JSONResult;
	private ProgressBar mProgress;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (QuestionTrainerActivity) getActivity();
		SubHeaderView sub_header = (SubHeaderView) activity.findViewById(R.id.sub_header);
		String title = getString(R.string.question_trainer_title);
		sub_header.setTitle(title);
		sub_header.setViewFragmentManger(activity);
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		mTrainerList = (ListView) activity.findViewById(R.id.trainer_list);
		// The placeholder must stay at index 0, because onItemClick treats position 0 as the
		// general question row.
		trainers = new ArrayList<TrainerInfo>();
		TrainerInfo trainerinfo = new TrainerInfo();
		trainerinfo.setId(0);
		trainers.add(trainerinfo);
		
		if (activity.isNetworkState()) {
			startConnectServer();
		} else {
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trainer_list_fragment, container, false);
	}

	private void updateListView() {
		mProgress.setVisibility(View.INVISIBLE);
		TrainerInfoAdapter adapter = new TrainerInfoAdapter(activity, trainers);
		mTrainerList.setAdapter(adapter);
		mTrainerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Position 0 is the placeholder, and positions from 1 up are fetched trainers in
				// server order.
				if(pos!=0)
				{
					TrainerFragment fragment = new TrainerFragment(trainers.get(pos));
					activity.replaceFragmentView(fragment);
				}
				else
				{
					// Passes the placeholder's id 0 and an empty photo string.
					QuestionDialogFragment fragment = new QuestionDialogFragment(trainers.get(pos).getId(),"");
					activity.replaceFragmentView(fragment);
				}
			}
		});
	}

	private void startConnectServer() {
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent after every fetch attempt; the handler checks JSONResult to tell success
				// from failure.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetTrainerListUrl();
		try {
			// Unlike the chat list, no user id is appended, so every user gets the same list URL.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindList(String mJsonObject) {
		try {
			Log.d("MQJ", "mJsonObject="+mJsonObject);
			// Each object needs ID, name, goodAt, honor, photo, position, sortID and motto. If one
			// object fails, the items parsed before it stay in trainers and are shown.
			JSONArray datas = new JSONArray(mJsonObject);
			// Items are appended after the placeholder; for example, two server objects give rows
			// 0 to 2, with row 0 as the placeholder.
			for (int i = 0; i < datas.length(); i++) {
				TrainerInfo item = new TrainerInfo();
				item.setId(datas.getJSONObject(i).getInt("ID"));
				item.setTrainerName(datas.getJSONObject(i).getString("name"));
				item.setgoodAt(datas.getJSONObject(i).getString("goodAt"));
				item.sethonor(datas.getJSONObject(i).getString("honor"));
				item.setphoto(datas.getJSONObject(i).getString("photo"));
				item.setPosition(datas.getJSONObject(i).getString("position"));
				item.setSortId(datas.getJSONObject(i).getInt("sortID"));
				item.setmotto(datas.getJSONObject(i).getString("motto"));
				trainers.add(item);
			}
			updateListView();
			mProgress.setVisibility(View.INVISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the chat list, a parse error still binds the adapter.
			updateListView();
		}

	}

	private void testAddListDate() {
		for (int i = 0; i < 23; i++) {
			TrainerInfo item = new TrainerInfo();
			item.setId(1);
			item.setTrainerName("张三");
			item.setgoodAt("goodAt");
			item.sethonor("honor");
			item.setphoto("photo");
			item.setPosition("position");
			item.setSortId(12);
			item.setmotto("motto");
			trainers.add(item);
		}
		updateListView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("jiao lian list");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jiao lian list");
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null result means the fetch failed: only the group row is bound.
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				updateListView();
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		}

	};

}
