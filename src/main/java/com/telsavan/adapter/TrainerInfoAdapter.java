/*
 * Lists trainers with circular photos, with a fixed fitness-group entry at position 0. One
 * ImageLoader, made in the constructor, serves all rows. Its cache stores each downloaded bitmap
 * after passing it through ApplicationController's createCircleImage, so later hits return the
 * processed image. Each row is inflated fresh. Rows other than 0 are filled from theList; position
 * 0 uses string and drawable resources.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.TrainerInfo;

import java.util.List;

public class TrainerInfoAdapter extends BaseAdapter {
	private Context ctx;
	private List<TrainerInfo> theList;
	/**
	 * Overwritten by every getView call, so it holds only the image view of the row bound most
	 * recently.
	 */
	private NetworkImageView mNetworkImageView;
	private Typeface type;
	private ImageLoader imageLoader;
	public TrainerInfoAdapter(Context ctx, List<TrainerInfo> theList) {
		super();
		this.ctx = ctx;
		this.theList = theList;
		type = ApplicationController.getInstance().getTypeFaceFZDH();
		// Built once here, so every row shares the same loader and its cache.
		imageLoader = getShowImageByNetworkImageView(null);
	}

	@Override
	public int getCount() {

		return theList.size();
	}

	@Override
	public Object getItem(int pos) {

		return pos;
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	/**
	 * Position 0 never reads theList, yet getCount counts it. theList's element 0 therefore only
	 * reserves the group row: a list of 4 shows the group row and trainers from entries 1 to 3.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(ctx).inflate(
				R.layout.trainer_list_adpater_item, null);
		mNetworkImageView = (NetworkImageView) view
				.findViewById(R.id.trainer_icon);

		TextView trainer_name = (TextView) view.findViewById(R.id.trainer_name);
		TextView trainer_position = (TextView) view
				.findViewById(R.id.trainer_position);
		TextView trainer_goodAt = (TextView) view
				.findViewById(R.id.trainer_goodAt);
		// 健身群
		if (index == 0) {
			mNetworkImageView.setDefaultImageResId(R.drawable.trainer_all_icon);
			trainer_name.setText(R.string.jianshen_qun);
			trainer_name.setTextColor(ctx.getResources().getColor(R.color.green));
			trainer_goodAt.setText(R.string.jianshen_descript_str);
			trainer_name.setTypeface(type);
			trainer_position.setText("");
		} else {
			mNetworkImageView.setTag("url");
			String imageUrl = theList.get(index).getphoto();
			mNetworkImageView.setImageUrl(imageUrl, imageLoader, true);
			trainer_name.setText(theList.get(index).getTrainerName());
			trainer_name.setTypeface(type);
			trainer_position.setText(theList.get(index).getPosition());
			trainer_goodAt.setText(theList.get(index).getgoodAt());
		}

		return view;
	}
	private ImageLoader getShowImageByNetworkImageView(String imageUrl) {
		/**
		 * NetworkImageView 使用cache
		 */
		RequestQueue requestQueue = ApplicationController.getInstance()
				.getRequestQueue();

		// Holds at most 20 bitmaps and lives as long as this loader, which the adapter builds once
		// for all its rows.
		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
				20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				// Bitmaps are transformed before storage, so getBitmap returns the circular copy
				// on a hit, never the raw download.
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
}
