/*
 * Lists health news items, each with a network thumbnail and a title. Every getView call inflates
 * a new row and logs the thumbnail URL. It then hands that URL to a new ImageLoader, which shares
 * the app's request queue but has its own bitmap cache.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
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
import com.telsavan.util.HealthNews;

import java.util.List;

public class health_news_list_adapter extends BaseAdapter {
	private static final String TAG = "health_news_list_adapter";
	private Context ctx;
	private List<HealthNews> theList;
	
	public health_news_list_adapter(Context ctx, List<HealthNews> theList) {
		super();
		this.ctx = ctx;
		this.theList = theList;
	}
	@Override
	public int getCount() {
		return theList.size();
	}
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		View view = LayoutInflater.from(ctx).inflate(R.layout.health_news_adpater_item, null);
		NetworkImageView mNetworkImageView = (NetworkImageView) view.findViewById(R.id.news_icon);
		// The tag is the fixed string "url", the same for every row.
		mNetworkImageView.setTag("url");
		String imageUrl = theList.get(index).getThumbUrl();
		Log.d("FHDEBUG", "imageUrl= "+imageUrl);
		// A fresh loader and cache are made per call, so a bitmap cached while binding one row is
		// not found by the next call for the same URL.
		mNetworkImageView.setImageUrl(imageUrl, getShowImageByNetworkImageView(imageUrl));
		TextView news_title = (TextView)view.findViewById(R.id.news_title);
		news_title.setText(theList.get(index).getTitle());
		return view;
	}
	/**
	 * Caps the cache at 20 entries; LruCache counts each entry as size 1 when sizeOf is not
	 * overridden.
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
	
}
