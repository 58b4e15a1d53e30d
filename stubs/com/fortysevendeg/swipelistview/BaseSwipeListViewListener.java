package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the android-swipelistview library's BaseSwipeListViewListener: the callbacks
 * SwipeListView makes, with empty defaults to override. Only the callback the app overrides is here.
 */
public class BaseSwipeListViewListener {

	/** A tap on the front view of a closed row; position is the row's adapter position. */
	public void onClickFrontView(int position) {
	}
}
