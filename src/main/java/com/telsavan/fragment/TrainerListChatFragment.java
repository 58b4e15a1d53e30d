/*
 * Lists the trainers the current user has chats with, and opens the question dialog for a tapped
 * trainer. onActivityCreated sets the header and shows the progress bar. If the activity reports a
 * network, it starts a thread that downloads a JSON array into JSONResult, the only state that
 * thread shares with handler2. The thread then signals handler2, which parses the array into
 * ChatTrainerInfo items and binds them to the ListView on the handler's thread. If nothing was
 * fetched or parsing fails, the progress bar is hidden and the list stays unbound.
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

import com.telsavan.ApplicationController;
import com.telsavan.QuestionTrainerActivity;
import com.telsavan.R;
import com.telsavan.adapter.ChatTrainerInfoAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.ChatTrainerInfo;
import com.telsavan.util.GetUrl;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrainerListChatFragment extends Fragment {
	private static final String TAG = "TrainerListFragment";
	private View view;
	private ListView mTrainerList;
	private QuestionTrainerActivity activity;
	private List<ChatTrainerInfo> trainers;
	private String JSONResult;
	private ProgressBar mProgress;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (QuestionTrainerActivity) getActivity();
		// These views are looked up in the activity's hierarchy, not in this fragment's inflated
		// view.
		SubHeaderView sub_header = (SubHeaderView) activity.findViewById(R.id.sub_header);
		String title = getString(R.string.question_trainer_title);
		sub_header.setTitle(title);
		sub_header.setViewFragmentManger(activity);
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		mTrainerList = (ListView) activity.findViewById(R.id.trainer_list);
		// Without a network, no fetch starts and the list is never bound; only the progress bar is
		// hidden.
		if (activity.isNetworkState()) {
			startConnectServer();
		} else {
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trainer_chat_list_fragment, container, false);
	}

	/**
	 * Binds a new adapter over trainers. A tap uses the row position to pick the trainer and
	 * passes its trainerId, not its id, to the dialog.
	 */
	private void updateListView() {
		mProgress.setVisibility(View.INVISIBLE);
		ChatTrainerInfoAdapter adapter = new ChatTrainerInfoAdapter(activity, trainers);
		mTrainerList.setAdapter(adapter);
		mTrainerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				QuestionDialogFragment fragment = new QuestionDialogFragment(trainers.get(pos).getTrainerId(),trainers.get(pos).getphoto());
				activity.replaceFragmentView(fragment);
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
				Log.d("SIMMON", "handler22= ");
				// Sent after every fetch attempt, successful or not; handler2 tells the two apart
				// by whether JSONResult is null.
				handler2.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {
		
		String urlAPI = GetUrl.GetTrainerListChatUrl();
		// The request URL is the chat-list base URL with the user id appended; for example, base
		// "U" and user 42 give "U42".
		String url = urlAPI + ApplicationController.getInstance().getDataManger().getUserId();
		Log.d("SIMMON", "url= " + url);
		try {
			// If the request throws, JSONResult keeps its previous value, which is null on a first
			// load.
			JSONResult = HttpTools.getInstance().getJSONArray(url);
			Log.d("SIMMON", "JSONResult= " + JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each object must have iD, trainerID, name, photo, position and lastTime with matching types.
	 * One bad object throws JSONException, which hides the progress bar and skips binding, so the
	 * items parsed before it are never shown.
	 */
	private void bindList(String mJsonObject) {
		try {
			Log.d("SIMMON", "bindList=1111 ");
			JSONArray datas = new JSONArray(mJsonObject);
			Log.d("SIMMON", "bindList= " + mJsonObject);
			// A new list on every bind means a repeated load replaces the old items instead of
			// adding to them.
			trainers = new ArrayList<ChatTrainerInfo>();
			
			for (int i = 0; i < datas.length(); i++) {
				ChatTrainerInfo item = new ChatTrainerInfo();
				item.setId(datas.getJSONObject(i).getInt("iD"));
				item.setTrainerId(datas.getJSONObject(i).getInt("trainerID"));
				item.setTrainerName(datas.getJSONObject(i).getString("name"));
				item.setphoto(datas.getJSONObject(i).getString("photo"));
				item.setPosition(datas.getJSONObject(i).getString("position"));
				item.setlastTime(datas.getJSONObject(i).getString("lastTime"));
				trainers.add(item);
			}
			updateListView();
		} catch (JSONException e) {
			mProgress.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}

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
	
	/**
	 * Created without an explicit Looper, so its messages run on the thread that constructed the
	 * fragment. That is where bindList touches the views.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("SIMMON", "handler2=JSONResult= " + JSONResult);
			if (JSONResult != null) {

				bindList(JSONResult);
			} else {
				mProgress.setVisibility(View.INVISIBLE);
			}
		}

	};

}
