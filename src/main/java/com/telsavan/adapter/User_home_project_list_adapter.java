/*
 * Lists the user's own plans, showing each plan's name and day count in the US101 typeface
 * supplied by ApplicationController.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.MyPlanItem;

import java.util.List;

public class User_home_project_list_adapter extends BaseAdapter {


	private Context ctx;
	private List<MyPlanItem> theList;
	
	public User_home_project_list_adapter(Context ctx, List<MyPlanItem> theList) {
		super();
		this.ctx = ctx;
		this.theList = theList;
	}
	@Override
	public int getCount() {
		return theList.size();
	}
	/**
	 * Returns the index itself, not the MyPlanItem.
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
	 * Every call inflates a new row, ignoring convertView, and reads both texts from the same
	 * MyPlanItem at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.user_home_project_result_item, null);
		TextView name = (TextView)view.findViewById(R.id.project_name);
		name.setText(theList.get(position).getPlanName());
		name.setTypeface(ApplicationController.getInstance().getTypeUS101());
		
		TextView result = (TextView)view.findViewById(R.id.project_result);
		result.setText(theList.get(position).GetDaysCounts());
		result.setTypeface(ApplicationController.getInstance().getTypeUS101());
		return view;
	}

}
