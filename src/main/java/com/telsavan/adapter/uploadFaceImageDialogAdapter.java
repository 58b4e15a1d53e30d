/*
 * Shows a list of strings, one text row each, recycling rows through a ViewHolder kept in each
 * row's tag.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsavan.R;

import java.util.List;

public class uploadFaceImageDialogAdapter extends BaseAdapter {

	private Context context;
	private List<String> myList;
	/**
	 * Shared across getView calls and reassigned on each, so it only holds the holder of the row
	 * bound last.
	 */
	ViewHolder viewholder = null;

	public uploadFaceImageDialogAdapter(Context context, List<String> myList) {

		this.myList = myList;
		this.context = context;

	}

	@Override
	public int getCount() {

		return myList.size();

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
	 * A recycled row already carries its holder in the tag, so only new rows are inflated and
	 * searched; the text is reset on every call.
	 */
	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		if (contentView == null) {
			viewholder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.dialog_list_adapter, null);
			viewholder.item = (TextView) contentView
					.findViewById(R.id.item_name);
			contentView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) contentView.getTag();
		}
		viewholder.item.setText(myList.get(pos));
		return contentView;
	}

	class ViewHolder {
		public TextView item;
	}

}
