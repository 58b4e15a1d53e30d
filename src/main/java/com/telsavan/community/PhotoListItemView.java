/*
 * Shows one photo row: the poster's icon and name from UserCache, the date, title, photo, like
 * count and a PhotoCommentsView overlay whose comments are fetched on each bind. Rows are reused,
 * so bindView resets every shown field and writes the position into the comments view's tag and
 * into the ClickTag of each action button. Async comment results are matched to the row through
 * that tag, and button clicks go to the IPhotoListItemClick listener, which reads the tag.
 */
package com.telsavan.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.R;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;

import java.util.List;

/**
 * 照片列表项
 */
public class PhotoListItemView extends RelativeLayout implements View.OnClickListener,PhotoCommentsView.IUpdatePhotoCommentView{

	private IPhotoListItemClick mPhotoItemClickListener;
	private NetworkImageView userIcon;
	private TextView userName;
	private TextView photoDate;
	private TextView photoTitle;
	private PhotoCommentsView mPhotoCommentsView;
	private NetworkImageView photoImage;
	private TextView praise;
	private TextView details;
	private TextView share;
	private PhotoAdapter mAdapter;
	public PhotoListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnPhotoItemClickListener(
			IPhotoListItemClick onPhotoItemClickListener) {
		this.mPhotoItemClickListener = onPhotoItemClickListener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		userIcon = (NetworkImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		photoDate = (TextView) findViewById(R.id.photo_date);
		photoTitle = (TextView) findViewById(R.id.photo_title);
		photoImage = (NetworkImageView) findViewById(R.id.photo_image);
		praise = (TextView) findViewById(R.id.tv_praise);
		details = (TextView) findViewById(R.id.tv_details);
		share = (TextView) findViewById(R.id.tv_share);
		mPhotoCommentsView = (PhotoCommentsView) findViewById(R.id.photo_comments);
        
		// Tags are created once after inflation; later binds only update their position.
		setOnItemClickTag();
	}
	
	/**
	 * position indexes photoAdapter.getDatas().
	 */
	public void bindView(PhotoAdapter photoAdapter,int position) {
		if (mAdapter==null) {
			mAdapter = photoAdapter;
		}
		PhotoListItem photo = photoAdapter.getDatas().get(position);
		// The tag lets updatePhotoCommentView drop stale results and is sent as an extra when the
		// editor opens.
		mPhotoCommentsView.setTag(position);
		mPhotoCommentsView.setPhoto(photo);
		reflashClickTagPosition(position);
		
		photoDate.setText(photo.getCreateTime());
		photoTitle.setText(photo.getTitle());
		ImageLoader imageLoader = Utils.getNetWorkImageLoader();
		photoImage.setImageUrl(GetUrl.GetSNSPhotoShowURL()+photo.getPhoto(), imageLoader,false,position);
        UserInfo user = UserCache.getInstance().getUserInfo((int)photo.getUserID());
        if(user!=null) {
        	String iconRelativePath = user.getavatar();
            if(!TextUtils.isEmpty(iconRelativePath)) {
                userIcon.setImageUrl(GetUrl.getFaceImageUrl()+iconRelativePath, imageLoader,true,position);
            } else {
                // No avatar: the default icon, not the picture of a reused row's earlier owner.
                userIcon.setImageUrl(null, imageLoader);
                userIcon.setImageResource(R.drawable.icon);
            }
            String name = user.getLoginName();
      		if(!TextUtils.isEmpty(name)) {
      			userName.setText(name);
      		} else {
      			userName.setText("");
      		}
        }else {
        	// A user missing from the cache shows the default icon and no name, not a reused
        	// row's earlier owner.
        	userIcon.setImageUrl(null, imageLoader);
        	userIcon.setImageResource(R.drawable.icon);
        	userName.setText("");
        }
        // Fetched on every bind; the previous item's bubbles stay until the result arrives and
        // addAnnotations replaces them.
        mPhotoCommentsView.setCommnetsUrl(position,photo.getPhotoCommentsUrl(), this);
        int likeResId;
        // The red icon shows whenever the count is above zero.
        if (photo.getLikeCounter()>0) {
        	likeResId = R.drawable.community_icon_like_red44px;
		} else {
			likeResId = R.drawable.community_icon_like44px;
		}
        Drawable drawable = getResources().getDrawable(likeResId);
		// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic minimum size
		// is applied first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		praise.setCompoundDrawables(drawable, null, null, null);
		praise.setText(getContext().getResources().getString(R.string.praise_format, photo.getLikeCounter()));
	}
	
	
	private void reflashClickTagPosition(int position) {
		reflashClick(praise, position);
		reflashClick(details, position);
		reflashClick(share, position);
	}

	/**
	 * Updates the existing ClickTag in place; views without a ClickTag are left alone.
	 */
	private void reflashClick(View v,int position) {
		if (v.getTag()!=null) {
			if(v.getTag() instanceof IPhotoListItemClick.ClickTag) {
				IPhotoListItemClick.ClickTag clickTag = (IPhotoListItemClick.ClickTag) v.getTag();
				clickTag.position = position;
			}
		}
	}
	
	private void setOnItemClickTag() {
		setClickType(praise, IPhotoListItemClick.ClickType.TV_PRAISE);
		setClickType(details, IPhotoListItemClick.ClickType.TV_DETAILS);
		setClickType(share, IPhotoListItemClick.ClickType.TV_SHARE);
	}
	
	/**
	 * One ClickTag per button holds its type and row position, letting the listener tell both from
	 * the clicked view.
	 */
	private void setClickType(View v, IPhotoListItemClick.ClickType type) {
		IPhotoListItemClick.ClickTag tag = new IPhotoListItemClick.ClickTag();
		tag.type  = type;
		v.setTag(tag);
		v.setOnClickListener(PhotoListItemView.this);
	}

	@Override
	public void onClick(View v) {
		if(v.getTag()!=null){
			if (v.getTag() instanceof IPhotoListItemClick.ClickTag) {
				if(mPhotoItemClickListener!=null) {
					mPhotoItemClickListener.onPhotoListItemClick(v);
				}
			}
		}
		
	}
	/**
	 * The event is not examined: true while the comments view is in long press, which makes
	 * PhotoListView stop intercepting.
	 */
	public boolean onHoldInterceptTouchEvent(MotionEvent ev) {
		return mPhotoCommentsView.isLongPressed();
	}

	public void setAnimaView(View animaView) {
		mPhotoCommentsView.setAnimaView(animaView);
	}

	@Override
	public void updatePhotoCommentView(int index,List<Annotation> comments) {
		// The row may have been rebound before the fetch returned, e.g. a request made for
		// position 3 arrives while the row shows 10 and is ignored.
		int tag = (int)(mPhotoCommentsView.getTag());
		if(tag == index) {
			mPhotoCommentsView.addAnnotations(comments);
		}
	}
}
