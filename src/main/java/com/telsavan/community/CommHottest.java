/*
 * Hottest-photos tab: sets its type after the base registers callbacks, wires pull-to-refresh to a
 * forced reload, creates the adapter over mDatas once, and builds its URL from the hot-list base
 * plus the user id.
 */
package com.telsavan.community;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telsavan.R;
import com.telsavan.util.GetUrl;

public class CommHottest extends CommBaseFragment {

    public static final String TAG = "CommHottest";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommFragment = CommFragment.CommHottest;
    }

    @Override
    protected void initView(View view) {
        mRefreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
        // A pull calls initData(true), which bypasses the first-load check; the second argument is
        // passed to RefreshableView as given.
        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("tester","CommHottest,onRefresh");
                // 重新加载网络数据
                initData(true);
            }
        }, 2);
        // Kept across view recreation so the adapter keeps wrapping mDatas.
        if (mPhotoAdapter == null) {
            mPhotoAdapter = new PhotoAdapter(getActivity(), mDatas, this,mAnimaView);
        }
        mListView = (PhotoListView) view.findViewById(R.id.listView);
        mListView.setAdapter(mPhotoAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_hottest_layout;
    }

    @Override
    protected String getUrl() {
        // Relies on mUserInfo, which is set in onActivityCreated before initData calls this.
        return GetUrl.GetPhotoListHotURL() + mUserInfo.getUserId();
    }
}
