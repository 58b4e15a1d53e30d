/*
 * Builds the article URL from the entry's id, loads it in the WebView and stores it back on the
 * entry for sharing. When the network is up it then asks the server whether the article is liked.
 * A like tap sends a toggle request; LocalResponse reports the outcome and asks for the state
 * again, and LocalResponse2 sets liked and the icon. The liked flag decides the wording of the
 * toast after the next toggle, and failed requests are only logged by ResponseError.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.telsavan.util.UmShareUtil;
import com.telsavan.util.UserInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a club article in a WebView with like and share buttons. The constructor also keeps the
 * entry in the fragment arguments, from which a re-created fragment reads it.
 */
@SuppressLint("ValidFragment")
public class ClubDescriptFragment extends Fragment implements
View.OnClickListener {
	private MainActivity activity;
	private ImageView webBack;
	private ShareEntry mShareEntry;
	private ImageView webCollect;
	private ImageView webShare;
	/**
	 * Set only by the state query and false until its first answer. LocalResponse reads it for the
	 * toast: true means the toggle just removed the like.
	 */
	private boolean liked;

	/**
	 * The no-argument constructor the framework calls when it re-creates the fragment.
	 */
	public ClubDescriptFragment() {
	}

	@SuppressLint("ValidFragment")
	public ClubDescriptFragment(ShareEntry entry) {
		mShareEntry = entry;
		Bundle args = new Bundle();
		args.putSerializable("entry", entry);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mShareEntry == null) {
			mShareEntry = (ShareEntry) getArguments().getSerializable("entry");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_news_show_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		WebView web = (WebView) activity.findViewById(R.id.webview);
		// The article id is appended straight onto the base URL, with no separator added here.
		String url = GetUrl.GetClubNewsUrl() + mShareEntry.getsId();
		// Stored on the entry so sharing sends the same URL the WebView shows.
		mShareEntry.setsTargetUrl(url);
		web.loadUrl(url);
		webBack = (ImageView) activity.findViewById(R.id.sub_botton_web_back);
		webBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.backToHome();

			}
		});
		webCollect = (ImageView) activity
				.findViewById(R.id.sub_botton_web__like);
		webCollect.setOnClickListener(this);

		webShare = (ImageView) activity.findViewById(R.id.sub_botton_web__share);
		webShare.setOnClickListener(this);
		
		 // With no network the like icon keeps its layout default and liked stays false.
		 if (activity.isNetworkState()) {
			 GetCollectToConnServer();
		 }

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sub_botton_web__like:
			// With no network a like tap does nothing and shows no message.
			if (activity.isNetworkState()) {
				CollectToConnServer();
			}
			break;

		case R.id.sub_botton_web__share:
			UmShareUtil.configPlatforms(getActivity());
			UmShareUtil.shareWebSite(getActivity(), mShareEntry);
			break;
		}
	}

	private void CollectToConnServer() {
		String urlAPI = GetUrl.getToCollectNewsUrl();
		UserInfo userInfo = ApplicationController.getInstance().getDataManger()
				.getUserInfo();
		// User id and article id are joined with a comma, e.g. user 5 and article 12 add "5,12" to
		// the URL.
		String urlEx = userInfo.getUserId() + "," + mShareEntry.getsId();
		String url = urlAPI + urlEx;
		Log.d("SIMMON", "  url=" + url);
		HttpTools.getInstance().getJSONByVolley(url, new LocalResponse(),
				new ResponseError());
	}
	private void GetCollectToConnServer() {
		String urlAPI = GetUrl.getToCollectNewsStateUrl();
		UserInfo userInfo = ApplicationController.getInstance().getDataManger()
				.getUserInfo();
		String urlEx = userInfo.getUserId() + "," + mShareEntry.getsId();
		String url = urlAPI + urlEx;
		Log.d("SIMMON", "  url=" + url);
		HttpTools.getInstance().getJSONByVolley(url, new LocalResponse2(),
				new ResponseError());
	}

	class LocalResponse implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject mJsonObject) {

			try {
				int result = mJsonObject.getInt("result");
				Log.d("SIMMON", "##############userId=" + result);
				// A positive result means the like was toggled. The state is queried again for the
				// icon.
				if (result > 0) {
					Toast.makeText(activity, liked ? "取消收藏成功" : "收藏成功", Toast.LENGTH_SHORT).show();
					// Reads liked and the icon back from the server instead of flipping them
					// locally.
					GetCollectToConnServer();
				} else {
					Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}

	}

	class LocalResponse2 implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject mJsonObject) {

			try {
				int result = mJsonObject.getInt("result");
				Log.d("SIMMON", "##############userId=" + result);
				// Any positive result counts as liked; zero or a negative value counts as not
				// liked.
				liked = result > 0;
				if (result > 0) {
					webCollect.setImageResource(R.drawable.sub_web_bottom_like_red);
				} else {
					webCollect.setImageResource(R.drawable.sub_web_bottom_like);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}

	}

	class ResponseError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {

			// Errors are only logged, so the user sees no message and the icon and liked stay as
			// they were.
			Log.d("SIMMON", "######arg0=" + arg0);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Same page name as onPageStart in onResume so the analytics calls pair up.
		MobclickAgent.onPageEnd("jianshen News  show");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jianshen News  show");
	}

}
