/*
 * Shows one news article in a WebView and keeps its collected state in step with the server. The
 * article URL is the news base URL plus the entry's id; it is also stored back into the entry so
 * sharing uses it. A state query sets the collect icon when the page opens. A collect tap sends a
 * request; on success the state is queried again, and the icon updates with a toast. isFirstEnter
 * decides whether a state response shows a toast.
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
 * Shows one news article in a WebView, with back, collect and share buttons. The lint check is
 * suppressed because the entry is passed through the constructor, which also keeps it in the
 * arguments so the system can re-create the fragment.
 */
@SuppressLint("ValidFragment")
public class HealthNewsShowFragment extends Fragment implements View.OnClickListener {

	private MainActivity activity;

	private ShareEntry mShareEntry;

	/**
	 * Used when the system re-creates the fragment; the entry is then read back from the arguments
	 * in onCreate.
	 */
	public HealthNewsShowFragment() {
	}

	@SuppressLint("ValidFragment")
	public HealthNewsShowFragment(ShareEntry entry) {
		mShareEntry = entry;
		Bundle args = new Bundle();
		args.putSerializable("entry", entry);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null only on the no-argument path; otherwise the constructor has already set the field.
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
		String url = GetUrl.GetNewsMessageUrl();

		// The id is appended directly: a base ending in "=" and id "42" give base + "42".
		url = url + mShareEntry.getsId();
		// Stored so the share button sends the same URL the WebView loaded.
		mShareEntry.setsTargetUrl(url);
		web.loadUrl(url);

		webBack = (ImageView) activity.findViewById(R.id.sub_botton_web_back);
		webBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.backToHome();
			}
		});

		webCollect = (ImageView) activity.findViewById(R.id.sub_botton_web__like);
		webCollect.setOnClickListener(this);
		webShare = (ImageView) activity.findViewById(R.id.sub_botton_web__share);
		webShare.setOnClickListener(this);

		GetCollectToConnServer();

		// True here means the state responses from this setup only set the icon, without a toast.
		isFirstEnter = true;
		if (activity.isNetworkState()) {
			GetCollectToConnServer();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sub_botton_web__like:
			// Without network a tap does nothing and the icon stays as it is.
			if (activity.isNetworkState()) {
				CollectToConnServer();
			}
			break;
		case R.id.sub_botton_web__share:
			// Platforms are configured before each share so the share call has them set up.
			UmShareUtil.configPlatforms(getActivity());

			UmShareUtil.shareWebSite(getActivity(), mShareEntry);
			break;
		default:
			break;
		}
	}

	private void CollectToConnServer() {

		String urlAPI = GetUrl.getToCollectNewsUrl();

		UserInfo userInfo = ApplicationController.getInstance()
				.getDataManger().getUserInfo();

		// Sends user id and article id joined by a comma: user 7 and article "42" give "7,42".
		String urlEx = userInfo.getUserId() + "," + mShareEntry.getsId();
		urlAPI = urlAPI + urlEx;
		Log.d("SIMMON", "  url=" + urlAPI);

		HttpTools.getInstance().getJSONByVolley(urlAPI, new LocalResponse(),
				new ResponseError());
	}

	private void GetCollectToConnServer() {

		String urlAPI = GetUrl.getToCollectNewsStateUrl();

		UserInfo userInfo = ApplicationController.getInstance()
				.getDataManger().getUserInfo();

		// Same "userId,newsId" suffix as the collect request, on the state URL.
		String urlEx = userInfo.getUserId() + "," + mShareEntry.getsId();
		urlAPI = urlAPI + urlEx;
		Log.d("SIMMON", "  url=" + urlAPI);

		HttpTools.getInstance().getJSONByVolley(urlAPI, new LocalResponse2(),
				new ResponseError());
	}

	/**
	 * request callback
	 * */
	class LocalResponse implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject mJsonObject) {
			
			try {
				// A result above zero means the collect request succeeded; the state is then
				// re-fetched with isFirstEnter false, so that response shows a toast. A missing
				// "result" key is only printed.
				int result = mJsonObject.getInt("result");
				Log.d("SIMMON", "##############userId=" + result);

				if (result > 0) {
					isFirstEnter = false;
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

				// Above zero means collected, shown with the red icon; otherwise the plain icon.
				// Toasts appear only after a user tap has cleared isFirstEnter.
				if (result > 0) {
					webCollect.setImageResource(R.drawable.sub_web_bottom_like_red);
					if (!isFirstEnter) {
						Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					webCollect.setImageResource(R.drawable.sub_web_bottom_like);
					if (!isFirstEnter) {
						Toast.makeText(activity, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	class ResponseError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Errors are only logged, so the icon keeps its last state.
			Log.d("SIMMON", "######arg0=" + arg0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page opened in onResume under the same name.
		MobclickAgent.onPageEnd("jianshen News  show");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jianshen News  show");
	}

	/**
	 * True during the page's own state checks; set false only after a successful collect tap.
	 */
	private boolean isFirstEnter = true;
	private ImageView webBack;
	private ImageView webCollect;
	private ImageView webShare;
}
