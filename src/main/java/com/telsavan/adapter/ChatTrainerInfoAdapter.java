/*
 * Adapter for chat trainer rows that shows each entry's name in a shared typeface, its position,
 * its last time and a photo. Every row is inflated fresh. A trainerId of 0 gets the default icon
 * and a green name, while any other id loads its photo URL through a Volley ImageLoader whose
 * cache stores circle-cropped bitmaps.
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
import com.telsavan.util.ChatTrainerInfo;

import java.util.List;

public class ChatTrainerInfoAdapter extends BaseAdapter {
	private Context ctx;
	private List<ChatTrainerInfo> theList;
	/**
	 * Reassigned on every getView call, so it holds only the most recently built row's image view.
	 */
	private NetworkImageView mNetworkImageView;
	private Typeface type;

	public ChatTrainerInfoAdapter(Context ctx,List<ChatTrainerInfo> theList){
		this.ctx=ctx;
		this.theList=theList;
		// The typeface is fetched once and applied to every row's name.
		type=ApplicationController.getInstance().getTypeFaceFZDH();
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
	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		// convertView is not used; each call inflates a new row.
		View view = LayoutInflater.from(ctx).inflate(R.layout.trainer_list_adpater_item, null);
		mNetworkImageView = (NetworkImageView) view.findViewById(R.id.trainer_icon);
		TextView trainer_name = (TextView) view.findViewById(R.id.trainer_name);
		TextView trainer_position = (TextView) view.findViewById(R.id.trainer_position);
		TextView trainer_goodAt = (TextView) view.findViewById(R.id.trainer_goodAt);
		
		// An id of 0 gets only the default icon with no URL request, plus a green name.
		if(theList.get(index).getTrainerId()==0){
			mNetworkImageView.setDefaultImageResId(R.drawable.trainer_all_icon);
			trainer_name.setTextColor(ctx.getResources().getColor(R.color.green));
		}else{
			mNetworkImageView.setTag("url");
			String imageUrl = theList.get(index).getphoto();
			mNetworkImageView.setDefaultImageResId(R.drawable.trainer_all_icon);
			mNetworkImageView.setImageUrl(imageUrl, getShowImageByNetworkImageView(imageUrl),true);
		}
		trainer_position.setText(theList.get(index).getPosition());		
		// The trainer_goodAt view shows the last time value, not a specialty.
		trainer_goodAt.setText(theList.get(index).getlastTime());
		trainer_name.setText(theList.get(index).getTrainerName());
		trainer_name.setTypeface(type);
		return view;
	}


	/**
	 * Each call builds a new 20-entry LruCache and a new ImageLoader, so rows do not share cached
	 * bitmaps; without a sizeOf override, 20 counts entries rather than bytes.
	 */
	private ImageLoader  getShowImageByNetworkImageView(String imageUrl) {
		RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
		LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				// Bitmaps are circle-cropped before storing, so every hit from this cache returns
				// the round image.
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
