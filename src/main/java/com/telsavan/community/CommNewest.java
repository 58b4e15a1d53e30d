/*
 * Fragment for the "newest" tab, the one the main activity shows at start. It gives
 * CommBaseFragment its layout, the list URL for the current user and the view wiring. Pulling the
 * list down reloads it through initData(true).
 */
package com.telsavan.community;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telsavan.R;
import com.telsavan.util.GetUrl;

public class CommNewest extends CommBaseFragment{
    
    public static final String TAG = "CommNewest";
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
     
    	// Marks this fragment's kind during onCreate, before its views exist.
    	mCommFragment = CommFragment.CommNewest;
    }
    
    @Override
    protected void initView(View view) {
        mRefreshableView = (RefreshableView)view.findViewById(R.id.refreshable_view);
        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("rsmith", "onRefresh");
                initData(true);
            }
        }, 1);
        
        // Created only once, so when the cached fragment is shown again its rebuilt list view is
        // attached to the same adapter and data list.
        if(mPhotoAdapter == null){
            mPhotoAdapter = new PhotoAdapter(getActivity(), mDatas, this, mAnimaView);
        }
        mListView = (PhotoListView)view.findViewById(R.id.listView);
        mListView.setAdapter(mPhotoAdapter);
    }
    
    @Override
    protected int getLayoutId(){
        return R.layout.community_newest_layout;
    }

    @Override
    protected String getUrl() {
        // The user id is concatenated straight onto the newest-photos URL.
        return GetUrl.GetPhotoListNewestURL() + mUserInfo.getUserId();
    }
}
