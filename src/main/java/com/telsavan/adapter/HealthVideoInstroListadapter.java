/*
 * Adapts a list of VideoInstroListItem to numbered rows, recycling row views through a ViewHolder
 * kept in each view's tag.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsavan.R;
import com.telsavan.util.VideoInstroListItem;

import java.util.List;

/**
 * The lessons of one video album: one row per VideoInstroListItem with its number and title.
 * A click on a row is handled by the list's item listener, which starts the player.
 */
public class HealthVideoInstroListadapter extends BaseAdapter {
	private Context context;
	private List<VideoInstroListItem> videoList;

	public HealthVideoInstroListadapter(Context context, List<VideoInstroListItem> videoList) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes later show after
		// notifyDataSetChanged.
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int pos) {
		return videoList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	class ViewHolder {
		public TextView index;
		public TextView title;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder viewholder;
		if (v == null) {
			viewholder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.health_video_instro_list_item, parent, false);
			viewholder.index = (TextView) v.findViewById(R.id.video_instro_item_index);
			viewholder.title = (TextView) v.findViewById(R.id.video_instro_item_title);
			// The holder avoids repeated findViewById calls when the row is recycled.
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		// Numbers start at 1, so position 0 shows "1".
		viewholder.index.setText(String.valueOf(pos + 1));
		viewholder.title.setText(videoList.get(pos).getTitle());
		return v;
	}
}
