/*
 * Shows a list of strings, one per row, in the US101.ttf font from the app's assets.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsavan.R;

import java.util.List;

public class Queston_trainer_adapter extends BaseAdapter {

	private Context ctx;
	private List<String> theList;
	
	public Queston_trainer_adapter(Context ctx, List<String> theList) {
		super();
		this.ctx = ctx;
		this.theList = theList;
	}
	@Override
	public int getCount() {
		return theList.size();
	}
	/**
	 * Returns the index, not the string at that index.
	 */
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {		
		return index;
	}

	/**
	 * Every call inflates a new row and loads the typeface from assets again; convertView is never
	 * reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.question_list_item, null);
		TextView news_title = (TextView)view.findViewById(R.id.question_title);
		news_title.setText(theList.get(position));
		Typeface type = Typeface.createFromAsset(ctx.getAssets(), "US101.ttf");
		news_title.setTypeface(type);
		return view;
	}

}
