/*
 * Binds a list of ChatMsgEntity objects to a ListView with two row layouts chosen by
 * getItemViewType, so a recycled view always matches its row kind. Trainer rows load one portrait
 * URL through a Volley ImageLoader. Its small cache crops each stored bitmap to a circle, so later
 * lookups return the round portrait.
 */
package com.telsavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.view.ChatMsgEntity;

import java.util.List;

/**
 * The conversation with a trainer. Messages of type 0 are the user's questions and sit on the
 * right; the other types are the trainer's answers and sit on the left beside the trainer's
 * round portrait. An empty portrait URL (the "all trainers" chat) shows the default icon.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Row kinds handed to ListView's recycler; they must stay within 0 to getViewTypeCount()-1.
	 */
	private static final int TYPE_TRAINER = 0;
	private static final int TYPE_USER = 1;

	private Context ctx;
	private List<ChatMsgEntity> msgList;
	private String trainerImageUrl;
	private ImageLoader imageLoader;

	public ChatMsgViewAdapter(Context ctx, List<ChatMsgEntity> msgList, String trainerImageUrl) {
		this.ctx = ctx;
		this.msgList = msgList;
		this.trainerImageUrl = trainerImageUrl;
		// One portrait for the whole list, cropped to a circle once when it arrives.
		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(4);
		// The cache holds at most 4 bitmaps, under the keys ImageLoader builds.
		imageLoader = new ImageLoader(ApplicationController.getInstance().getRequestQueue(),
				new ImageLoader.ImageCache() {
					@Override
					public void putBitmap(String key, Bitmap value) {
						// Every cached copy is the circular crop, so a cache hit returns the round
						// image without cropping again.
						lruCache.put(key, ApplicationController.getInstance().createCircleImage(value));
					}

					@Override
					public Bitmap getBitmap(String key) {
						return lruCache.get(key);
					}
				});
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int pos) {
		return msgList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, so the ListView keeps separate recycled views for each kind.
		return 2;
	}

	@Override
	public int getItemViewType(int pos) {
		return msgList.get(pos).getMsgType() == 0 ? TYPE_USER : TYPE_TRAINER;
	}

	class ViewHolder {
		public TextView date;
		public TextView content;
		public NetworkImageView avatar;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder viewholder;
		// Because of the view types, a recycled v always comes from the same layout as this row,
		// so its holder fields match.
		boolean isUser = getItemViewType(pos) == TYPE_USER;
		if (v == null) {
			viewholder = new ViewHolder();
			if (isUser) {
				v = LayoutInflater.from(ctx).inflate(R.layout.chatting_item_msg_text_right, parent, false);
			} else {
				v = LayoutInflater.from(ctx).inflate(R.layout.chatting_item_msg_text_left, parent, false);
				// Only trainer rows have an avatar; holders of user rows leave it null, and the
				// isUser check below respects that.
				viewholder.avatar = (NetworkImageView) v.findViewById(R.id.chat_item_avatar);
				viewholder.avatar.setDefaultImageResId(R.drawable.trainer_all_icon);
			}
			viewholder.date = (TextView) v.findViewById(R.id.chat_item_date);
			viewholder.content = (TextView) v.findViewById(R.id.chat_item_content);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		ChatMsgEntity msg = msgList.get(pos);
		viewholder.date.setText(msg.getDate());
		viewholder.content.setText(msg.getText());
		if (!isUser) {
			// No URL shows the default image set above.
			viewholder.avatar.setImageUrl(TextUtils.isEmpty(trainerImageUrl) ? null : trainerImageUrl, imageLoader);
		}
		return v;
	}
}
