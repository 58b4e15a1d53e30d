/*
 * Adapter for club rows showing name, address, telephone number and a photo loaded through Volley.
 * Each row is inflated fresh and gets its own ImageLoader backed by a new cache.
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
import com.telsavan.util.Club;

import java.util.List;

public class Club_list_adapter extends BaseAdapter {
	private Context ctx;
	private List<Club> theList;


	public Club_list_adapter(Context ctx,List<Club> theList){
		this.ctx=ctx;
		this.theList=theList;
	}	
	
	@Override
	public int getCount() {
		return theList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the index, not the Club object.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call inflates a new row.
		View view = LayoutInflater.from(ctx).inflate(R.layout.club_recommend_item, null);
		
		TextView name = (TextView) view.findViewById(R.id.club_name);
		name.setText(theList.get(position).getName());
		TextView address = (TextView) view.findViewById(R.id.club_address);
		address.setText(theList.get(position).getAddress());
		TextView telNum = (TextView) view.findViewById(R.id.club_zan_count);
		// The telephone number is shown in the view with id club_zan_count.
		telNum.setText(theList.get(position).getTelNum());
		NetworkImageView icon = (NetworkImageView) view.findViewById(R.id.club_icon);
		
		String imageUrl=theList.get(position).getPhoto();
		// The NetworkImageView requests the photo through the loader built for this row alone.
		icon.setImageUrl(imageUrl, getShowImageByNetworkImageView(imageUrl));
		return view;
	}
	/**
	 * A new 20-entry LruCache stores bitmaps unchanged; because each call creates its own cache, a
	 * cached bitmap is never found for another row or a later call.
	 */
	private ImageLoader getShowImageByNetworkImageView(String imageUrl) {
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
