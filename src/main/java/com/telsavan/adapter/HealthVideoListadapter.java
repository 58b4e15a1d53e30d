/*
 * Adapter for health video rows showing a thumbnail loaded through Volley, the title and the sum
 * counter. Each row is inflated fresh and gets its own ImageLoader and cache.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.telsavan.util.HealthVideo;

import java.util.List;

public class HealthVideoListadapter extends BaseAdapter {
	private static final String TAG = "HealthVideoListadapter";
	private Context ctx;
	private List<HealthVideo> theList;

	public HealthVideoListadapter(Context ctx,List<HealthVideo> theList){
		this.ctx=ctx;
		this.theList=theList;
	}	
	@Override
	public int getCount() {
		return theList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the index, not the HealthVideo object.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		
		// convertView is not used; a new row is inflated for every position.
		View view = LayoutInflater.from(ctx).inflate(R.layout.health_video_adpater_item, null);
		
		NetworkImageView mNetworkImageView = (NetworkImageView) view.findViewById(R.id.video_icon);
		mNetworkImageView.setTag("url");
		String imageUrl = theList.get(index).getThumbUrl();
		// The loader comes from a cache built for this call only, so thumbnails are not shared
		// between rows.
		mNetworkImageView.setImageUrl(imageUrl, getShowImageByNetworkImageView(imageUrl));
		
		TextView video_title = (TextView) view.findViewById(R.id.video_title);
		video_title.setText(theList.get(index).getTitle());		
		
		TextView sumNum= (TextView) view.findViewById(R.id.replay_count);				
		// String concatenation turns the counter into text before it is passed to setText.
		sumNum.setText(theList.get(index).getsumCounter()+"");
		
		
		return view;
	}

	/**
	 * Each call creates a new 20-entry LruCache, which counts entries since sizeOf is not
	 * overridden, and a new ImageLoader on the shared request queue.
	 */
	private ImageLoader  getShowImageByNetworkImageView(String imageUrl) {
		RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();

		LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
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

}
