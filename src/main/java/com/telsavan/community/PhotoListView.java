/*
 * A ListView that stops intercepting touches while any visible PhotoListItemView row is in long
 * press, so a drag over the photo moves the indicator instead of scrolling.
 */
package com.telsavan.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

public class PhotoListView extends ListView {

	public PhotoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 此listview 当触摸在PhotoListItemView的PhotoComments上 且处于longpress状态 使listview不拦截touch事件
	 * 
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean noRowHeld = true;
		for(int i=0; i<this.getChildCount(); ++i) {
			 // Each child is cast to ViewGroup, so every row must be a layout.
			 ViewGroup subView = (ViewGroup) this.getChildAt(i);
			 if(subView instanceof PhotoListItemView) {
				 if(((PhotoListItemView) subView).onHoldInterceptTouchEvent(ev)) {
					 noRowHeld = false;
					 break;
				 }
			 }
		}
		
		// Returning false leaves the gesture to the held row.
		return noRowHeld ? super.onInterceptTouchEvent(ev) : false;
	}
}
