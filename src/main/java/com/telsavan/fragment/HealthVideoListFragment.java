/*
 * Loads the full health video catalogue from GetUrl.GetVideoUrl(), parses it into HealthVideo
 * objects and lists them. Tapping one asks MainActivity to replace the current screen with a
 * HealthVideoInstroFragment for that video. The request runs on a background thread that writes
 * the raw response into JSONResult and posts an empty message. The Handler then parses the
 * response on its own thread, so JSONResult is the only state shared between the two threads. The
 * progress bar, list and all other views are looked up in the activity, not in this fragment's
 * view.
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
import com.telsavan.adapter.HealthVideoListadapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.HealthVideo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HealthVideoListFragment extends Fragment {
	private static final String TAG = "HealthVideoListFragment";
	private ProgressBar mProgress;
	private ListView list; 
	private MainActivity activity;
	private List<HealthVideo> videos;
	private String JSONResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_video_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		// Looked up in the whole activity, so the first view with the mProgress id in the
		// activity's hierarchy is the one shown and hidden.
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		list = (ListView) activity.findViewById(R.id.video_list);
		// When offline, no request is made and no toast appears; only the progress bar is hidden.
		if (activity.isNetworkState()) {
			startConnectServer();
		}else {
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void updateListView() {
		list.setAdapter(new HealthVideoListadapter(activity, videos));
		// 给listview添加点击事件的监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// position indexes the same videos list the adapter was built from. The chosen
				// HealthVideo object is passed as is, and the intro fragment also stores it as a
				// Serializable argument.
				activity.replaceFragment(new HealthVideoInstroFragment(videos.get(position)));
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
				// This is sent even when the request threw. handleMessage then finds JSONResult
				// null, leaves the list empty, hides mProgress and shows the error toast.
				handler.sendEmptyMessage(0);

			}
		}.start();

	}

	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetVideoUrl();
		try {
			// Exceptions are swallowed, so JSONResult keeps its previous value; on a first load
			// that value is null, which triggers the error toast.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every element needs thumb, albumName, iD, intro and sumCounter (int), and iD is read as a
	 * string. A missing key throws JSONException: no adapter is set, mProgress is hidden and the
	 * error toast shown.
	 */
	private void bindList(String mJsonObject) {
		Log.d("SIMMON", "   mJsonObject=" + mJsonObject);
		try {
			JSONArray aVideos = new JSONArray(mJsonObject);
			// videos is replaced on each parse; an empty array gives an empty list with no toast.
			videos = new ArrayList<HealthVideo>();
			for (int i = 0; i < aVideos.length(); i++) {
				HealthVideo item = new HealthVideo();
				item.setThumbUrl(aVideos.getJSONObject(i).getString("thumb"));
				item.setTitle(aVideos.getJSONObject(i).getString("albumName"));
				item.setVideoId(aVideos.getJSONObject(i).getString("iD"));
				item.setintro(aVideos.getJSONObject(i).getString("intro"));
				item.setsumCounter(aVideos.getJSONObject(i).getInt("sumCounter"));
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
	 * Built at field initialisation, so it runs handleMessage on the looper of the thread that
	 * created the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
		// Page name matches the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("jian shen shi pin list");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jian shen shi pin list"); // 统计页面
	}

}
