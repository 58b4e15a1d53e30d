/*
 * Fragment for the "mine" tab. It supplies the layout, the list URL for the current user and the
 * view wiring, while the data list, adapter field and user info come from CommBaseFragment.
 * Pull-to-refresh reloads through initData(true), the same call the main activity's receiver makes
 * after an upload.
 */
package com.telsavan.community;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telsavan.R;
import com.telsavan.util.GetUrl;

public class CommMine extends CommBaseFragment {

    public static final String TAG = "CommMine";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Set in onCreate, before any view of the fragment is created.
    	mCommFragment = CommFragment.CommMine;
    }

    @Override
    protected void initView(View view) {
        mRefreshableView = (RefreshableView)view.findViewById(R.id.refreshable_view);
        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("rsmith", "CommMine,onRefresh");
                initData(true);
            }
        }, 3);
        
        // The adapter survives view rebuilds. The main activity reuses this instance when the tab
        // is reselected, so the new list view gets the existing adapter and its data.
        if(mPhotoAdapter == null){
            mPhotoAdapter = new PhotoAdapter(getActivity(), mDatas, this, mAnimaView);
        }
        mListView = (PhotoListView)view.findViewById(R.id.listView);
        mListView.setAdapter(mPhotoAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_mine_layout;
    }

    @Override
    protected String getUrl() {
        // The current user's id is appended as-is to the photo-list URL, with no separator added.
        return GetUrl.GetPhotoListURL() + mUserInfo.getUserId();
    }

}
