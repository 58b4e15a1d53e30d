/*
 * Shows one HealthVideo's title and intro, then fetches that video's lesson list and displays it;
 * tapping a lesson starts VideoPlayerActivity with a URL built from the lesson's folder and file
 * names. The HTTP call runs on a plain background thread that stores the raw response in
 * JSONResult and then posts an empty message. The Handler reads JSONResult on the looper of the
 * thread that built the fragment and parses it into videos and the adapter. JSONResult is the only
 * value handed between the two threads.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cq.videoplayer.VideoPlayerActivity;
import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.HealthVideoInstroListadapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.HealthVideo;
import com.telsavan.util.VideoInstroListItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class HealthVideoInstroFragment extends Fragment {
	private static final String TAG = "HealthVideoInstroFragment";
	private ProgressBar mProgress;
	private ListView list;
	private HealthVideo videoInfo;
	private MainActivity activity;
	private List<VideoInstroListItem> videos;
	private TextView videoTitle, videoInstro;
	private String JSONResult;

	/**
	 * Used when the framework re-creates the fragment. videoInfo then stays null until onCreate
	 * restores it from the "video" argument.
	 */
	public HealthVideoInstroFragment() {
	}

	/**
	 * videoInfo must be non-null: onActivityCreated and the lesson request read it without a
	 * check. It is also kept in the arguments, from which a re-created fragment reads it.
	 */
	public HealthVideoInstroFragment(HealthVideo videoInfo) {
		this.videoInfo = videoInfo;
		Bundle args = new Bundle();
		args.putSerializable("video", videoInfo);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// videoInfo is null only after re-creation through the empty constructor. In that case the
		// arguments must hold the "video" entry that the other constructor stored.
		if (videoInfo == null) {
			videoInfo = (HealthVideo) getArguments().getSerializable("video");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_show_descript_list_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		// mProgress comes from this fragment's own view, while the title, intro and list below are
		// looked up in the whole activity.
		mProgress = (ProgressBar) getView().findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		videoTitle = (TextView) activity.findViewById(R.id.video_list_title);
		videoInstro = (TextView) activity.findViewById(R.id.video_instro);
		videoTitle.setText(videoInfo.getTitle());
		videoTitle.setTypeface(ApplicationController.getInstance()
				.getTypeUS101());
		videoInstro.setText(videoInfo.getintro());
		videoInstro.setTypeface(ApplicationController.getInstance()
				.getTypeUS101());
		list = (ListView) activity.findViewById(R.id.video_instro_list);
		// When offline, no request is made and mProgress is hidden.
		if (activity.isNetworkState()) {
			startConnectServer();
		} else {
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void updateListView() {
		list.setAdapter(new HealthVideoInstroListadapter(activity, videos));
		// 给listview添加点击事件的监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The parts are joined with a slash only between folder and file, none after the
				// base. For example, base B, folder "f1" and file "a.mp4" give B + "f1/a.mp4".
				String baseUrl = GetUrl.GetVideoIconUrl();
				String folderName = videos.get(position).getforderName();
				String fileName = videos.get(position).getFileName();
				String url = baseUrl + folderName + "/" + fileName;
				Intent intent = new Intent(activity, VideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				// The player receives the URL inside a Bundle stored under the "video_info" extra,
				// not as a direct string extra.
				bundle.putString("url", url);
				intent.putExtra("video_info", bundle);
				activity.startActivity(intent);
			}
		});
	}

	private void startConnectServer() {
		// Each call starts a new thread that is not tied to the fragment's lifecycle. The message
		// is sent whether or not the request succeeded.
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Hands control back to the handler's thread, where bindList may touch views. The
				// empty message carries no data, because the result travels through JSONResult.
				handler.sendEmptyMessage(0);

			}
		}.start();

	}

	private void InitThisView() throws IOException {
		// The video id is appended directly to the lesson API base, with no separator added.
		String urlAPI = GetUrl.GetVideoLesssonUrl();
		String url = urlAPI + videoInfo.getVideoId();
		try {
			// Any exception is swallowed, leaving JSONResult at its previous value. On a first
			// load that value is null, so handleMessage shows the error toast.
			JSONResult = HttpTools.getInstance().getJSONArray(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every element needs iD (int), title, fileName and forderName. One missing key throws
	 * JSONException, so no adapter is set; mProgress is hidden and the error toast shown.
	 */
	private void bindList(String mJsonObject) {
		// Logs the entire response body at debug level.
		Log.d("SIMMON", TAG + "   mJsonObject=" + mJsonObject);
		try {
			JSONArray aLessons = new JSONArray(mJsonObject);
			// videos is replaced, not appended to, before the adapter is built from it. An empty
			// array yields an empty list and no toast.
			videos = new ArrayList<VideoInstroListItem>();
			for (int i = 0; i < aLessons.length(); i++) {
				VideoInstroListItem item = new VideoInstroListItem();
				item.setId(aLessons.getJSONObject(i).getInt("iD"));
				item.setTitle(aLessons.getJSONObject(i).getString("title"));
				item.setFileName(aLessons.getJSONObject(i).getString("fileName"));
				item.setforderName(aLessons.getJSONObject(i).getString(
						"forderName"));
				videos.add(item);
			}
			updateListView();
			mProgress.setVisibility(View.INVISIBLE);
		} catch (JSONException e1) {
			e1.printStackTrace();
			mProgress.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created during field initialisation, so it binds to the looper of whichever thread
	 * constructs the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null JSONResult means no response was stored, so the list stays empty, mProgress
			// is hidden and the error toast shown.
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}

		}

	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("jian shen shi pin jieshao");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page name is identical to the one in onPause, so the two calls bracket one visit.
		MobclickAgent.onPageStart("jian shen shi pin jieshao"); // 统计页面
	}

}
