/*
 * List adapter that shows the title of each BaseKnowlegeItem in a one-text row, reusing recycled
 * rows through a ViewHolder kept in the view's tag.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsavan.R;
import com.telsavan.util.BaseKnowlegeItem;

import java.util.List;

public class BaseKownlegeAdapter extends BaseAdapter {
	private Context context;
	private List<BaseKnowlegeItem> baseList;

	public BaseKownlegeAdapter(Context context, List<BaseKnowlegeItem> baseList) {
		this.context = context;
		this.baseList = baseList;
	}

	@Override
	public int getCount() {
		return baseList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the list item, so callers must index baseList
		// themselves.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	class ViewHolder {
		public TextView title;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder viewholder;
		// A row is inflated only when no recycled view is given; reused views get their holder
		// from the tag and skip findViewById.
		if (v == null) {
			viewholder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.base_kownlege_adapter, null);
			viewholder.title = (TextView) v.findViewById(R.id.base_title);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		viewholder.title.setText(baseList.get(pos).getTitle());
		return v;
	}
}
