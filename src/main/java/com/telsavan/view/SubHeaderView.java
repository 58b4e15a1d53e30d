/*
 * Builds its two text children in code, in the constructor, then exposes only setTitle and
 * setViewFragmentManger. The manager is stored after construction and read at click time, so it
 * can be set at any point before the user taps back.
 */
package com.telsavan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Header bar of the sub pages: a back arrow on the left and the page title in the middle.
 * The children are built here, so the tag needs no layout of its own. The back arrow asks the
 * hosting activity (the SubHeaderViewFragmentManager) to go back home; with no manager set it
 * does nothing.
 */
public class SubHeaderView extends RelativeLayout {

	/**
	 * Implemented by the activities that host pages with this header.
	 */
	public interface SubHeaderViewFragmentManager {
		/**
		 * Called on the main thread from the back label's click handler.
		 */
		void backToHome();
	}

	private TextView backTx;
	private TextView titleTx;
	/**
	 * Stays null until setViewFragmentManger is called; until then, tapping back does nothing.
	 */
	private SubHeaderViewFragmentManager manager;

	public SubHeaderView(Context context) {
		this(context, null);
	}

	public SubHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted from density-independent units, so the spacing looks the same on every screen.
		int padding = dp(12);
		// A layout may give its own background; otherwise the bar is green with white text.
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(0x3C, 0xB3, 0x71));
		}
		// A minimum, so a taller layout height still applies.
		setMinimumHeight(dp(48));

		backTx = new TextView(context);
		backTx.setText("〈 返回");
		backTx.setTextColor(Color.WHITE);
		backTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		backTx.setGravity(Gravity.CENTER_VERTICAL);
		backTx.setPadding(padding, padding, padding, padding);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the left edge and centred vertically, whatever height the bar ends up with.
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(backTx, backParams);
		backTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager != null) {
					manager.backToHome();
				}
			}
		});

		titleTx = new TextView(context);
		titleTx.setTextColor(Color.WHITE);
		titleTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Single line keeps a long title from making the bar taller.
		titleTx.setSingleLine(true);
		titleTx.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the whole bar, not on the space left beside the back label.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleTx, titleParams);
	}

	public void setTitle(String title) {
		titleTx.setText(title);
	}

	public void setViewFragmentManger(SubHeaderViewFragmentManager manager) {
		// Replaces any earlier manager; passing null turns the back tap off again.
		this.manager = manager;
	}

	private int dp(int value) {
		// For example, at density 2, dp(12) is 24 px and dp(48) is 96 px; at density 1.5 the cast
		// gives 18 px and 72 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
