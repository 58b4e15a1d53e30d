/*
 * Lists fitness plans in a swipe list and lets the user add one to their own plan on a server.
 * Tapping a row's add icon opens a yes/no dialog. Choosing "yes" starts a worker thread that calls
 * the add URL, stores the reply in JSONResult and posts an empty message to handler. On its own
 * thread, handler parses the reply and shows a result dialog, or shows a network-error toast. The
 * result dialog's button closes opened swipe rows.
 */
package com.telsavan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanListItem;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanListItemAdapter extends BaseAdapter {

	private Context context;
	private List<PlanListItem> planList;
	private SwipeListView mSwipeListView;
	/**
	 * Holds the last dialog built by openDialog2bt or openDialog; each button cancels whatever
	 * this holds at click time.
	 */
	private AlertDialog dialog;
	/**
	 * Written by InitThisView on the worker thread and read by handler on the Looper thread. A
	 * failed request clears it, so an earlier response is not shown again.
	 */
	private String JSONResult;

	public PlanListItemAdapter(Context context, List<PlanListItem> planList,
			SwipeListView mSwipeListView) {
		this.planList = planList;
		this.context = context;
		this.mSwipeListView = mSwipeListView;
	}

	@Override
	public int getCount() {
		return planList.size();
	}

	/**
	 * Returns the position itself, not the PlanListItem; the item is read from planList directly.
	 */
	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * A recycled row comes back with its ViewHolder in the tag, so only new rows are inflated.
	 * Every field, including the click listener, is rebound so a recycled row never keeps an old
	 * position. The second text line joins three type fields with slashes: match "A", place "B"
	 * and part "C" give "A/B/C".
	 */
	@Override
	public View getView(final int pos, View contentView, ViewGroup parent) {

		ViewHolder viewholder;
		if (contentView == null) {
			viewholder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.plan_project_item_view, null);
			viewholder.plan_image = (NetworkImageView) contentView
					.findViewById(R.id.plan_project_image);
			viewholder.planProjectName = (TextView) contentView
					.findViewById(R.id.plan_project_name);
			viewholder.plan_project_base_info = (TextView) contentView
					.findViewById(R.id.plan_project_base_info);
			viewholder.plan_add = (ImageView) contentView
					.findViewById(R.id.add_plan_img);
			viewholder.counterText = (TextView) contentView
					.findViewById(R.id.replay_count);
			contentView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) contentView.getTag();
		}
		viewholder.planProjectName.setText(planList.get(pos).getplanName());
		String match = planList.get(pos).getType_match();
		String type_place = planList.get(pos).getType_place();
		String type_part = planList.get(pos).getType_part();
		String baseInfo = match + "/" + type_place + "/" + type_part;
		viewholder.plan_project_base_info.setText(baseInfo);
		String imageUrl = planList.get(pos).getthumb();
		
		// Each call builds a fresh ImageLoader with its own cache, so bitmaps are not shared
		// between rows.
		viewholder.plan_image.setImageUrl(imageUrl,
				getShowImageByNetworkImageView(imageUrl));
		
		viewholder.plan_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDialog2bt(pos);
			}
		});
		String text = "有" + planList.get(pos).getcounterLike() + "用户推荐";
		viewholder.counterText.setText(text);
		return contentView;

	}

	class ViewHolder {
		public NetworkImageView plan_image;
		public TextView planProjectName;
		public TextView plan_project_base_info;
		public ImageView plan_add;
		public TextView counterText;

	}

	/**
	 * Wraps the app-wide request queue with an in-memory cache of at most 20 bitmaps; LruCache
	 * counts each entry as size 1 when sizeOf is not overridden.
	 */
	private ImageLoader getShowImageByNetworkImageView(String imageUrl) {
		/**
		 * NetworkImageView 使用cache
		 */
		RequestQueue requestQueue = ApplicationController.getInstance()
				.getRequestQueue();

		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
				20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}

			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}
		};
		return new ImageLoader(requestQueue, imageCache);

	}

	/**
	 * Builds the confirmation dialog for planList entry index; both buttons cancel it first, and
	 * only "yes" goes on to the server call.
	 */
	public void openDialog2bt(final int index) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_self_view, null);

		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText("您是否将该方案加入到你的健身计划中");

		Button leftBt = (Button) view.findViewById(R.id.dialog_self_left_bt);
		leftBt.setText("是");
		leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				startConnectServer(index);
			}
		});

		Button rightBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText("否");
		rightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.show();

	}

	public void openDialog(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_self_viewbt, null);

		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText("好的");
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Closes swipe rows left open, such as the one whose add icon was tapped.
				mSwipeListView.closeOpenedItems();
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * The message is sent even when InitThisView throws, so handler always runs and reads whatever
	 * JSONResult holds then.
	 */
	private void startConnectServer(final int index) {
		new Thread() {
			@Override
			public void run() {
				try {
					InitThisView(index);
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * The no-argument constructor binds this to the Looper of the thread that builds the adapter;
	 * the message's what value is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null when the request failed; then the network error is shown instead of a dialog.
			if (JSONResult != null) {
				bindList(JSONResult);
			} else {
				Toast.makeText(context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Parses "result" as a number: 1 means added, 2 means already added, and any other number
	 * gives the server-error text. If the JSON cannot be parsed or lacks "result", the exception
	 * is printed, no dialog appears and the swipe row stays open.
	 */
	private void bindList(String mJsonObject) {
		try {
			JSONObject jo = new JSONObject(mJsonObject);
			String result_str = jo.getString("result");
			int result = Integer.valueOf(result_str);

			if (result == 1) {
				openDialog("该方案已经添加到您的健身计划中。");
			}
			else if(result == 2){
				openDialog("您已经添加过该方案。");
			}
			else {
				openDialog("服务器异常，未添加成功。");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 连接服务器
	 * 
	 * @throws IOException
	 */
	private void InitThisView(final int index) throws IOException {

		String urlAPI = GetUrl.GetAddToMyPlanURL();

		int planId = planList.get(index).getId();

		Log.d("FHDEBUG", "    planId=" + planId);
		Log.d("FHDEBUG", "    guid=" + planList.get(index).getGUID());

		String userId = String.valueOf(ApplicationController.getInstance()
				.getDataManger().getUserId());

		// The user id and plan id follow the base URL with a comma between them; user 7 and plan
		// 42 give the base URL plus "7,42".
		String sendUrl = urlAPI + userId + "," + planId;

		// Any exception from the request clears JSONResult, so handler shows the network toast
		// instead of a dialog.
		try {
			JSONResult = HttpTools.getInstance().getJSONArray(sendUrl);
		} catch (Exception e) {
			JSONResult = null;
			e.printStackTrace();
		}

	}
}
