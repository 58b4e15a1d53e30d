/*
 * Builds the side menu: a list of menu labels from a string-array resource, and a header with the
 * logged-in user's name, a level label and a round avatar. Taps on the header and on the rows go
 * to the host MainActivity. onCreateView runs first and captures the activity and the list.
 * onActivityCreated then looks up the header views through the activity, so they must be in the
 * activity's view hierarchy by then. The avatar is set twice: a bundled drawable made round
 * locally, then a network image that can replace it once loaded.
 */
package com.telsavan.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.LoginActivity;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.community.Utils;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SlidingMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Host activity, set in onCreateView; the cast there requires the host to be a MainActivity,
	 * and every later callback uses this field.
	 */
	private MainActivity activity;

	private ListView mList;
	private List<String> menus;
	private ArrayAdapter<String> adapter;
	private String[] menusArrays;
	private TextView userName, userLevel;

	private NetworkImageView imgUserLogo;
	private boolean misLogin = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userName = (TextView) activity.findViewById(R.id.user_name);
		userLevel = (TextView) activity.findViewById(R.id.user_level);
		UserInfo userInfo = ApplicationController.getInstance().getDataManger().getUserInfo();
		userName.setText(userInfo.getLoginName());
		Log.d("SIMMON", " userInfo.getSex()= " + userInfo.getSex());
		// The name colour depends on whether the stored sex equals this exact literal; every other
		// value gets the second colour.
		if (userInfo.getSex().equals("男")) {
			userName.setTextColor(getResources().getColor(R.color.slidingmenu_user_name_man_color));
		} else {
			userName.setTextColor(getResources().getColor(R.color.slidingmenu_user_name_women_color));
		}
		// The level text is a constant and is not read from userInfo.
		userLevel.setText("Level 01");
		imgUserLogo = (NetworkImageView) activity.findViewById(R.id.imgUserLogo);
		// The bundled avatar is shown first; the network load started next may replace it when the
		// download finishes.
		UpdateUserFaceImageLocal();
		UpdateUserFaceImage();

	}

	/**
	 * Each call builds a new ImageLoader with its own LruCache. The default sizeOf counts entries,
	 * so the cache holds at most 20 bitmaps. Bitmaps are rounded before they are stored, so any
	 * cache hit returned by getBitmap is already circular.
	 */
	private ImageLoader getShowImageByNetworkImageView(String imageUrl) {
		RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

			@Override
			public void putBitmap(String key, Bitmap value) {
				// Volley calls putBitmap with the decoded download, and the circular copy is what
				// gets cached.
				lruCache.put(key, setCircleImage(value));
			}

			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}

			private Bitmap setCircleImage(Bitmap value) {
				return ApplicationController.getInstance().createCircleImage(value);
			}

		};
		return new ImageLoader(requestQueue, imageCache);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.slidingmenu_layout, container, false);
		mList = (ListView) view.findViewById(R.id.lvList);
		menus = new ArrayList<String>();
		// Row order follows this resource, and the indexes 0 to 7 in onItemClick assume that
		// order, so reordering the array changes which action each row runs.
		menusArrays = getResources().getStringArray(R.array.silding_menus);
		for (int i = 0; i < menusArrays.length; i++) {
			menus.add(menusArrays[i]);
		}
		// Each row inflates side_list_item, and its label goes into the fanction_name TextView.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.side_list_item, R.id.fanction_name, menus);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);

		View loginView = view.findViewById(R.id.menu_user_info);
		// Tapping the user header swaps UploadUserInfo into the main content area.
		loginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UploadUserInfo newContent = new UploadUserInfo();
				activity.replaceFragment(newContent);

			}
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Dispatch is by row position only. For example, position 3 opens MyCollectFragment, and
		// positions above 7 do nothing.
		switch (index) {
		case 0:
			Intent intent1 = new Intent(activity, MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
			// above it are removed instead of stacking a new copy on them.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;

		case 1:
			MyPlanFragment fragment1 = new MyPlanFragment();
			activity.replaceFragment(fragment1);
			break;
		case 2:

			ClubRecommendFragment fragment2 = new ClubRecommendFragment();
			activity.replaceFragment(fragment2);
			break;
		case 3:
			MyCollectFragment fragment3 = new MyCollectFragment();
			activity.replaceFragment(fragment3);
			break;
		case 4:
			AboutUsFragment fragment4 = new AboutUsFragment();
			activity.replaceFragment(fragment4);
			break;
		case 5:

			CallUsFragment fragment5 = new CallUsFragment();
			activity.replaceFragment(fragment5);
			break;
		case 6:

			try {
				// Opens this app's store page. If no installed app handles the market scheme,
				// ActivityNotFoundException is caught and a short toast is shown.
				Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "无法连接到市场。", Toast.LENGTH_SHORT).show();
			}
			break;

		case 7:
			// Logging out clears the stored user data, finishes the host and starts LoginActivity.
			ApplicationController.getInstance().getDataManger().delUserDate();
			Toast.makeText(activity, "退出登录", 2000).show();
			activity.finish();
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void UpdateUserFaceImage() {
		// The full URL is the avatar base URL followed by the stored avatar name; for example,
		// base "B/" and name "x.jpg" give "B/x.jpg".
		String imageUrl = GetUrl.getAvatarUrl();
		String imageName = ApplicationController.getInstance().getDataManger().getAvatar();
		String url = imageUrl + imageName;
		Log.d("SIMMON", "  !!!!!!!!!!url= " + url);
		imgUserLogo.setImageUrl(url, getShowImageByNetworkImageView(url), true);

	}

	/**
	 * Decodes the bundled user_logo resource into a BitmapDrawable and shows a round copy of it.
	 * The BitmapDrawable(InputStream) constructor decodes the stream while it runs, which is why
	 * the stream can be closed right afterwards.
	 */
	public void UpdateUserFaceImageLocal() {
		@SuppressWarnings("deprecation")
		InputStream is = getActivity().getResources().openRawResource(R.drawable.user_logo);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = bmpDraw.getBitmap();
		imgUserLogo.setImageBitmap(Utils.toRoundBitmap(bmp));
	}

	/**
	 * For a drawable supplied by the caller: null leaves the current image unchanged, and any
	 * drawable that is not a BitmapDrawable throws ClassCastException at the cast.
	 */
	public void UpdateUserFaceImageLocal(Drawable drawable) {
		if (drawable != null) {
			imgUserLogo.setImageBitmap(Utils.toRoundBitmap(((BitmapDrawable) drawable).getBitmap()));
		}
	}

}
