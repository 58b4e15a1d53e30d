/*
 * Shows one photo with its comments. The photo and an optional comment list arrive as serializable
 * intent extras under PHOTO and COMMENTS. initView loads the image over the network, lays the
 * comments onto PhotoCommentsView, lists them through CommetsAdapter and sets the praise count
 * with its icon. onClick handles going back and sharing the photo's link.
 */
package com.telsavan.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.telsavan.util.UmShareUtil;
import com.telsavan.util.UserInfo;

import java.util.List;

public class PhotoCommentDetailsActivity extends Activity {
    public static final String COMMENTS = "comments";
    public static final String PHOTO = "photo";
	
    /**
     * Null when the intent carries no COMMENTS extra.
     */
    private List<Annotation> mDatas;
    
	private PhotoListItem mPhoto;
	private PhotoCommentsView mPhotoCommentsView;
	private NetworkImageView mPhotoImage;
    private ListView mListView;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.community_photo_commnet_details_layout);
	    
	    // Read without a check, and initView dereferences mPhoto, so callers have to supply this
	    // extra.
	    mPhoto = (PhotoListItem) getIntent().getSerializableExtra(PHOTO);
	    if(getIntent().hasExtra(COMMENTS)){
	        mDatas = (List<Annotation>) getIntent().getSerializableExtra(COMMENTS);
	    }
	    
	    initView();
	}
	
	private void initView(){
	    mPhotoCommentsView = (PhotoCommentsView) findViewById(R.id.photo_comments);
	    mPhotoCommentsView.setShowAnimation(false);
	    mPhotoImage = (NetworkImageView) findViewById(R.id.photo_image);
	    mListView = (ListView) findViewById(R.id.photo_comments_list);
	    
	    // The image URL is the photo-show URL with the photo's name appended, the same URL the
	    // share action sends.
	    mPhotoImage.setImageUrl(GetUrl.GetSNSPhotoShowURL() + mPhoto.getPhoto(), Utils.getNetWorkImageLoader(), false);
	    Log.d("rsmith", "url="+ GetUrl.GetSNSPhotoShowURL() + mPhoto.getPhoto());
	    mPhotoCommentsView.addAnnotations(mDatas);
	    // The adapter's getCount calls size() without a null check, so it is only created when a
	    // list arrived.
	    if(mDatas != null){
	        mListView.setAdapter(new CommetsAdapter(this, mDatas));
	    }
	    
	    // A count of 0 keeps the plain like icon, while a count of 3 switches to the red one.
	    int res = R.drawable.community_icon_like44px;
        if(mPhoto.getLikeCounter() > 0){
            res = R.drawable.community_icon_like_red44px;
        }

        TextView tvPraise= (TextView) findViewById(R.id.tv_praise);
        Drawable  d = getResources().getDrawable(res);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first. Otherwise the icon would have empty bounds and not show.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tvPraise.setCompoundDrawables(d, null, null, null);
        // The like count is the argument of the praise_format string.
        tvPraise.setText(getResources().getString(R.string.praise_format, mPhoto.getLikeCounter()));
	}
	
	/**
	 * One row per Annotation, showing avatar, user name, date and text.
	 */
	class CommetsAdapter extends BaseAdapter {
	    private Context mContext;
	    private List<Annotation> mDatas;

	    public CommetsAdapter(Context context, List<Annotation> datas) {
	        mContext = context;
	        mDatas = datas;
	    }
	    
	    @Override
	    public int getCount() {
	        return mDatas.size();

	    }

	    @Override
	    public Object getItem(int position) {
	        return mDatas.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder mHolder;
	        // Child views are looked up once per inflated row and kept in a ViewHolder stored as
	        // the view's tag, so recycled rows skip findViewById.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_photo_commnet_details_list_item, parent, false);
	            mHolder = new ViewHolder();
	            mHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
	            mHolder.name = (TextView) convertView.findViewById(R.id.name);
	            mHolder.date = (TextView) convertView.findViewById(R.id.date);
	            mHolder.content = (TextView) convertView.findViewById(R.id.content);
	            convertView.setTag(mHolder);
	        }else{
	            mHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        Annotation comment = mDatas.get(position);
	        String url =  comment.getUrl();
	        // Both branches set the icon, and the URL is cleared, so a recycled row never keeps
	        // or reloads the previous comment's image.
	        if(!TextUtils.isEmpty(url)){
	            mHolder.icon.setImageUrl(comment.getUrl(), Utils.getNetWorkImageLoader(), true);
	        }else{
	            mHolder.icon.setImageUrl(null, Utils.getNetWorkImageLoader());
	            mHolder.icon.setImageResource(R.drawable.icon);
	        }
	        mHolder.name.setText(comment.getUserName());
	        mHolder.date.setText(comment.getDate());
	        mHolder.content.setText(comment.getText());

	        return convertView;
	    }
	}

	class ViewHolder{
	    NetworkImageView icon;
	    TextView name;
	    TextView date;
	    TextView content;
	}
	
	public void onClick(View v) {
	    Log.d("rsmith", "onClick, v="+v);
        switch(v.getId()){
    		case R.id.comm_btn_back:
                finish();
    			break;
        	case R.id.tv_share:
        	    // The share text formats the logged-in user's login name into
        	    // community_share_content. The target link comes from a string resource, and
        	    // platforms are configured just before each share.
        	    UserInfo userInfo = ApplicationController.getInstance().getDataManger().getUserInfo();
        	    String text = getResources().getString(R.string.community_share_content, userInfo.getLoginName());
        	    ShareEntry shareEntry = new ShareEntry("0", text, GetUrl.GetSNSPhotoShowURL() + mPhoto.getPhoto());
        	    shareEntry.setsTargetUrl(this.getResources().getString(R.string.community_share_url));
        	    UmShareUtil.configPlatforms(this);
        	    UmShareUtil.shareWebSite(this, shareEntry);
        		break;
        }
	}
	
}
