/*
 * Tracks one gesture at a time with a status machine driven by the touch methods.
 * onInterceptTouchEvent takes a downward move from the list only when the list is at its top, and
 * onTouchEvent then maps the finger distance to the header's top margin. Every header movement
 * after release goes through one ValueAnimator, which is cancelled before a new one starts.
 * Last-refresh times live in SharedPreferences, keyed by the list id.
 */
package com.telsavan.community;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh container of the community photo lists. It puts a header above the list it
 * wraps (from the layout), hidden by a negative top margin. Pulling down while the list is at its
 * top (or empty) draws the header out; releasing it past its full height starts a refresh: the
 * header stays with a spinner, isPull() turns true and the listener's onRefresh() runs on the UI
 * thread. The owner calls finishRefreshing() when the data has come (or failed), which records
 * the time for this list's id and hides the header.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * STATUS_DONE is the resting state. The touch code switches between the two pull states by the
	 * header's margin, and only startRefreshing enters REFRESHING.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private static final String PREFS = "refreshable_view";
	/**
	 * Prefix of the preference key; the list id is appended, so id 3 is stored under
	 * "updated_at_3".
	 */
	private static final String UPDATED_AT = "updated_at_";

	private PullToRefreshListener listener;
	/**
	 * -1 until setOnRefreshListener gives an id, so lists without one share a single time.
	 */
	private int listId = -1;
	private SharedPreferences preferences;

	private LinearLayout header;
	private ProgressBar progressBar;
	private TextView arrowTx;
	private TextView descriptionTx;
	private TextView updatedAtTx;
	/**
	 * The header is exactly this tall and is hidden by a top margin of minus this value; at
	 * density 3 it is 180px.
	 */
	private int headerHeight;

	private int status = STATUS_DONE;
	private float yDown;
	/**
	 * True once the current gesture has moved downward past touchSlop and is pulling the header.
	 */
	private boolean dragging = false;
	private int touchSlop;
	private ValueAnimator animator;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);

		arrowTx = new TextView(context);
		arrowTx.setTextColor(Color.rgb(0x3C, 0xB3, 0x71));
		arrowTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		header.addView(arrowTx);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		header.addView(progressBar);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(headerHeight / 4, 0, 0, 0);
		descriptionTx = new TextView(context);
		descriptionTx.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		descriptionTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		texts.addView(descriptionTx);
		updatedAtTx = new TextView(context);
		updatedAtTx.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		updatedAtTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		texts.addView(updatedAtTx);
		header.addView(texts);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to the height pushes the whole header above the view's top edge.
		params.topMargin = -headerHeight;
		// Added before the layout's children, so it stays first, above the list.
		addView(header, 0, params);
		// Fills the texts for the initial DONE status; the time shown uses id -1 until a listener
		// is set.
		updateHeader();
	}

	/**
	 * id tells the lists apart, each keeping its own "last updated" time.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
		this.listId = id;
		// Refreshes the label so it shows this list's own last time.
		updateHeader();
	}

	/**
	 * True from the start of a pull refresh until finishRefreshing().
	 */
	public boolean isPull() {
		return status == STATUS_REFRESHING;
	}

	public void finishRefreshing() {
		status = STATUS_DONE;
		// commit writes synchronously, so the label updated just below already sees the new time.
		preferences.edit().putLong(UPDATED_AT + listId, System.currentTimeMillis()).commit();
		updateHeader();
		animateHeaderTo(-headerHeight);
	}

	private AbsListView findList() {
		for (int i = 0; i < getChildCount(); i++) {
			// The first AbsListView child is used; the header is a LinearLayout and is skipped.
			if (getChildAt(i) instanceof AbsListView) {
				return (AbsListView) getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A missing, hidden (empty list) or blank list counts as being at its top.
	 */
	private boolean isListAtTop() {
		AbsListView list = findList();
		if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		// At the top means item 0 is visible and not scrolled up under the padding; getChildAt(0)
		// exists because an empty list returned above.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * A photo row held for dragging a comment point keeps the touches.
	 */
	private boolean isRowHeld(MotionEvent ev) {
		AbsListView list = findList();
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each PhotoListItemView row is asked whether it holds the touch; the first yes stops
			// the pull.
			if (row instanceof PhotoListItemView && ((PhotoListItemView) row).onHoldInterceptTouchEvent(ev)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, or while a row holds the touch, every event goes to the children.
		if (status == STATUS_REFRESHING || isRowHeld(ev)) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y keeps the distance correct while the header shifts the list under the
			// finger.
			yDown = ev.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop with the list at its top is taken; other moves
			// keep scrolling the list.
			if (ev.getRawY() - yDown > touchSlop && isListAtTop()) {
				dragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. the list is hidden while empty.
			yDown = ev.getRawY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float distance = ev.getRawY() - yDown;
			// Moves within the slop are consumed without moving the header, so a tap does not make
			// it twitch.
			if (!dragging && distance <= touchSlop) {
				return true;
			}
			dragging = true;
			// The header follows at half the finger's speed.
			int topMargin = (int) (Math.max(0, distance) / 2) - headerHeight;
			setHeaderTopMargin(topMargin);
			// The labels are redrawn only when the status actually changes, not on every move.
			int newStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			if (newStatus != status) {
				status = newStatus;
				updateHeader();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// ACTION_CANCEL is treated like a release, so a cancelled gesture past the threshold
			// still refreshes.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				status = STATUS_DONE;
				animateHeaderTo(-headerHeight);
			}
			return true;
		}
		// Other actions, such as a second pointer, fall back to the default handling.
		return super.onTouchEvent(ev);
	}

	private void startRefreshing() {
		status = STATUS_REFRESHING;
		updateHeader();
		// A margin of 0 shows the whole header while the spinner runs.
		animateHeaderTo(0);
		if (listener != null) {
			// Posted, so the touch handling ends before the owner's reload runs; the owner may
			// call finishRefreshing() right away.
			post(new Runnable() {
				@Override
				public void run() {
					// Skipped if the refresh was already finished or the listener was removed in
					// the meantime.
					if (status == STATUS_REFRESHING && listener != null) {
						listener.onRefresh();
					}
				}
			});
		} else {
			// Without a listener there is nothing to load, so the refresh ends at once and the
			// header slides back.
			finishRefreshing();
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a layout, so the margin change takes effect.
		header.setLayoutParams(params);
	}

	private void animateHeaderTo(int topMargin) {
		if (animator != null) {
			// Cancelling the previous animation keeps two animators from fighting over the margin.
			animator.cancel();
		}
		// Starts from the current margin, so a header released half way slides from wherever the
		// finger left it.
		int from = ((LayoutParams) header.getLayoutParams()).topMargin;
		animator = ValueAnimator.ofInt(from, topMargin);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderTopMargin((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void updateHeader() {
		if (status == STATUS_REFRESHING) {
			arrowTx.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			descriptionTx.setText("正在刷新…");
		} else {
			progressBar.setVisibility(View.GONE);
			arrowTx.setVisibility(View.VISIBLE);
			boolean release = status == STATUS_RELEASE_TO_REFRESH;
			arrowTx.setText(release ? "↑" : "↓");
			descriptionTx.setText(release ? "释放立即刷新" : "下拉可以刷新");
		}
		// -1 means this id has never finished a refresh.
		long updatedAt = preferences.getLong(UPDATED_AT + listId, -1);
		if (updatedAt < 0) {
			updatedAtTx.setText("暂未更新过");
		} else {
			updatedAtTx.setText("上次更新：" + DateFormat.format("MM-dd kk:mm", updatedAt));
		}
	}
}
