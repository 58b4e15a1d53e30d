/*
 * Base for the community photo-list tabs. Subclasses supply the layout, view setup and request
 * URL, and must set mCommFragment. The base loads the list through the VolleyUtils singleton and
 * merges results into mDatas. It handles row clicks for praise, details and sharing, and shows
 * praise results through mHandler. Call order matters: onCreate registers the callback and
 * handler, onViewCreated runs initView, and onActivityCreated loads the user info before the first
 * initData. A per-type UserCache flag is set before each request and cleared on failure, so one
 * tab type never has two loads pending.
 */
package com.telsavan.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.telsavan.util.UmShareUtil;
import com.telsavan.util.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class CommBaseFragment extends Fragment implements
		VolleyUtils.IPhotoListCallback, IPhotoListItemClick {
	/**
	 * One value per tab; used as the request type and to filter callbacks and handler messages
	 * that reach every registered fragment.
	 */
	public enum CommFragment{CommNewest,CommHottest,CommMine};
	/**
	 * Request code matched in onActivityResult for the comment editor result.
	 */
	public static final int COMMENT_EDIT_REQUEST = 0;
	
	/**
	 * Result codes carried in msg.arg1 of an UPDATE_LIST message.
	 */
	public static final int PHOTO_HAS_PRAISE = 3;
	public static final int PHOTO_PRAISE_ERROR = 4;
	public static final int PHOTO_SUCCESS_PRAISE = 2;
	
	/**
	 * msg.what values; UPDATE_LIST and UPDATE_PHOTO_LIST_IMAGE must stay distinct.
	 */
	public static final int UPDATE_LIST = 1;
	
	protected static final int UPDATE_PHOTO_LIST_IMAGE = 0;
	
	protected View mAnimaView;
	protected TextView mPraiseAnim;
	// mRefreshableView在实例化子类中进一步初始化
	protected RefreshableView mRefreshableView;
	// mListView与mAdapter在实例化子类中进行初始化
	protected PhotoListView mListView;
	/**
	 * Row data passed to Utils.updateDataList on each result; subclasses also hand it to the
	 * adapter.
	 */
	protected List<PhotoListItem> mDatas = new ArrayList<PhotoListItem>();
	protected PhotoAdapter mPhotoAdapter;

	/**
	 * Created once and reused for each already-praised notice; while it shows, sharing is ignored.
	 */
	private Dialog dialog;
	
	protected boolean isFirstLoad = true;

	protected UserInfo mUserInfo;
	protected CommFragment mCommFragment;
	
	protected int[] mLoc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Looked up in the host activity, not the fragment layout, so the activity must contain
		// these ids.
		mAnimaView = getActivity().findViewById(R.id.circle_wave_view);
		mPraiseAnim = (TextView) getActivity().findViewById(R.id.praise_animotion);

		// initView must assign mListView before this check for the empty view to be attached.
		initView(view);
		// 添加对应listview的空view
		if(mListView != null){
			mListView.setEmptyView(getActivity().findViewById(R.id.emptView));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must precede initData, since subclass getUrl reads mUserInfo.
		mUserInfo = ApplicationController.getInstance().getDataManger().getUserInfo();
		//只要初始化就请求服务器
		initData(false);
	}
	
	/**
	 * Loads only on the first call or an explicit refresh; isFirstLoad is cleared even when getUrl
	 * is null and nothing is sent.
	 */
	protected void initData(boolean isRefresh) {
		if (isFirstLoad || isRefresh) {
			isFirstLoad = false;
			if (getUrl() != null) {
				UserCache userCache = UserCache.getInstance();
				if(!userCache.isTypeUpdating(mCommFragment))
				{
					// Marked before the request so a second initData for the same type takes the
					// else branch and just ends the pull animation.
					userCache.setUserTypeUpdate(mCommFragment, true);
					VolleyUtils.getInstance().getPhotoList(getUrl(),mCommFragment, this);
				}else
				{
					//取消刷新
					if(mRefreshableView != null && mRefreshableView.isPull()){
						mRefreshableView.finishRefreshing();
					}
				}
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The singleton is shared, so results for other tabs also arrive here, and each handler
		// filters by type.
		VolleyUtils utils = VolleyUtils.getInstance();
		utils.registerPhotoListCallback(this);
		utils.registerUiUpdate(mHandler);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		VolleyUtils.getInstance().unRegisterPhotoListCallback();
	}

	/**
	 * Ends any pull refresh and merges the lists, but redraws only when the result is for this tab
	 * and updateDataList reports new data.
	 */
	@Override
	public void onGetPhotoListSuceess(List<PhotoListItem> lists, CommFragment type) {
		// 取消刷新
		if (mRefreshableView != null && mRefreshableView.isPull()) {
			mRefreshableView.finishRefreshing();
		}
		
		boolean has_new = Utils.updateDataList(mDatas, lists, mCommFragment,mHandler);
		//如果更新了数据
		if(type == mCommFragment && mPhotoAdapter != null && has_new){
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the UserCache flag lets the next initData send a new request; a ParseError is shown
	 * as an empty list, anything else as a server error.
	 */
	@Override
	public void onGetPhotoListFailed(VolleyError error,CommFragment type) {
		if (mRefreshableView != null && mRefreshableView.isPull()) {
			mRefreshableView.finishRefreshing();
		}
		// 无晒片空列表
		if (getActivity() == null) {
			// a tab not shown, reloaded in the background: no toast
		} else if (error instanceof ParseError) {
			Toast.makeText(getActivity(),
					R.string.community_get_photolist_no_photo,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					R.string.community_get_photolist_server_error,
					Toast.LENGTH_SHORT).show();
		}
		UserCache.getInstance().setUserTypeUpdate(mCommFragment, false);
	}

	@Override
	public void onPhotoListItemClick(View v) {
		if (mPhotoAdapter != null) {
			
			// ClickTag carries the row position and which control was tapped; position indexes the
			// adapter's data.
			ClickTag tag = (ClickTag) v.getTag();
			int position = tag.position;
			PhotoListItem photo = mPhotoAdapter.getDatas().get(
					position);		
			switch (tag.type) {
			case TV_PRAISE:
				VolleyUtils.getInstance().addPhotoLike((TextView) v,
						mUserInfo.getUserId(), photo);
				break;
			case TV_DETAILS:
				Intent intent = new Intent(getActivity(),
						PhotoCommentDetailsActivity.class);
				intent.putExtra("photo", photo);
				// Rows are tagged with their position, so this finds the row's comments view;
				// annotations are attached only when found.
				View view = mListView.findViewWithTag(position);
				List<Annotation> datas = null;
				if (view instanceof PhotoCommentsView) {
					datas = ((PhotoCommentsView) view).getAnnotations();
				}
				if (datas != null) {
					intent.putExtra("comments", (Serializable) datas);
				}
				startActivity(intent);
				break;
			case TV_SHARE:
				// 对话框显示时不分享
				if (dialog != null && dialog.isShowing()){
					break;
				} else {
					String content = getResources().getString(R.string.community_share_content,mUserInfo.getLoginName());
					//启动友盟分享
					ShareEntry entry = new ShareEntry("0", content, GetUrl.GetSNSPhotoShowURL() + photo.getPhoto());
					entry.setsTargetUrl(getResources().getString(R.string.community_share_url));
					UmShareUtil.configPlatforms(getActivity());
					UmShareUtil.shareWebSite(getActivity(), entry);						
				}
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PHOTO_LIST_IMAGE:
        	    // obj carries the tab type, so only the matching tab redraws.
        	    CommFragment type = (CommFragment) msg.obj;
        	    if(mPhotoAdapter != null && type == mCommFragment){
   			      mPhotoAdapter.notifyDataSetChanged();
        	    }
				break;
			case UPDATE_LIST:
				final int result = msg.arg1;
				if(mPhotoAdapter != null && result == PHOTO_SUCCESS_PRAISE){	
					// Needs CommMainActivity as host; obj holds the start point of the praise
					// animation and mLoc its end point.
					mLoc = ((CommMainActivity)getActivity()).getContentLocation();	
					int[] location = (int[]) msg.obj;
					Utils.startPraiseAnimation(mPraiseAnim, location, mLoc);
					mPhotoAdapter.notifyDataSetChanged();
				} else if (result == PHOTO_HAS_PRAISE) {
					// Created lazily and reused; the content view and button listener are set
					// again on each show, and the button just cancels it.
					if (dialog == null) {
						dialog = new Dialog(getActivity(), R.style.Theme_dialog);
					}
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.praise_dialog);
					Button enterBtn = (Button) window.findViewById(R.id.enter_bt);
					enterBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Inflated in onCreateView.
	 */
	protected abstract int getLayoutId();

	/**
	 * Must set mRefreshableView, mListView and mPhotoAdapter as needed; called before the empty
	 * view is attached.
	 */
	protected abstract void initView(View view);
	
	/**
	 * Returning null skips loading.
	 */
	protected abstract String getUrl();
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case COMMENT_EDIT_REQUEST://评论晒片后显示评论
				if(data != null){	
					// Uses -1 for a missing row index and 0 for missing coordinates; the new
					// annotation gets the current user's avatar and is added only if the tagged
					// row is a PhotoCommentsView.
					int childIndex = data.getIntExtra("photo_comments_view", -1);
					int xValue = data.getIntExtra("commnet_x", 0);
					int yValue = data.getIntExtra("comment_y", 0);
					String text = data.getStringExtra("comment_text");
					Annotation comment = new Annotation( mUserInfo.getavatar(), text , xValue, yValue);
					View view = mListView.findViewWithTag(childIndex);
					if(view instanceof PhotoCommentsView){
						((PhotoCommentsView)view).addAnnotation(comment);	
					}
				}
			break;
			default:
			break;
			}
		}
	}

}
