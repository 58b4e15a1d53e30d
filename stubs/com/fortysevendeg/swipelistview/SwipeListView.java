package com.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telsavan.R;

/**
 * Stand-in for the android-swipelistview library's SwipeListView: a ListView whose rows each hold
 * a front view over a back view. Swiping a row horizontally (in the directions the swipe mode
 * allows) slides its front view away and reveals the back view ("reveal" action); swiping back,
 * tapping the front view of an open row or closeOpenedItems() closes it. A long press opens a row
 * when setSwipeOpenOnLongPress(true). A tap on the front view of a closed row calls
 * BaseSwipeListViewListener.onClickFrontView(position).
 *
 * The list's XML must name the row views, for example
 *   app:swipeFrontView="@+id/front" app:swipeBackView="@+id/back"
 * (xmlns:app="http://schemas.android.com/apk/res-auto", attributes in attrs_swipelistview.xml).
 * The back view stays INVISIBLE while its row is closed. Only the members the app calls are here.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** The only action this stand-in performs: the front view slides away and stays away. */
	public static final int SWIPE_ACTION_REVEAL = 0;

	private final int mFrontViewId;
	private final int mBackViewId;
	private int mSwipeMode = SWIPE_MODE_BOTH;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private long mAnimationTime = 200;
	private boolean mOpenOnLongPress = true;
	private BaseSwipeListViewListener mListener;

	/** Open rows: adapter position to the side the front view went (-1 left, 1 right). */
	private final SparseIntArray mOpened = new SparseIntArray();

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	private View mDownBack;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	private RowAdapter mRowAdapter;

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		a.recycle();
		// When these attributes are missing, the library falls back to row views with the ids
		// swipelist_frontview and swipelist_backview, and throws only if those are missing too.
		// This stub has no such fallback and throws at once.
		if (mFrontViewId == 0 || mBackViewId == 0) {
			throw new IllegalStateException(
					"SwipeListView needs the attributes swipeFrontView and swipeBackView");
		}
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mRowAdapter != null) {
			mRowAdapter.release();
		}
		mOpened.clear();
		mRowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(mRowAdapter);
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/** Only SWIPE_ACTION_REVEAL is performed, whatever is set. */
	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** Slides every open row's front view back. */
	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			int pos = getFirstVisiblePosition() + i;
			if (mOpened.get(pos, 0) != 0) {
				animateFront(row.findViewById(mFrontViewId), row.findViewById(mBackViewId), 0);
			}
		}
		mOpened.clear();
	}

	private boolean leftAllowed() {
		return mSwipeMode == SWIPE_MODE_LEFT || mSwipeMode == SWIPE_MODE_BOTH;
	}

	private boolean rightAllowed() {
		return mSwipeMode == SWIPE_MODE_RIGHT || mSwipeMode == SWIPE_MODE_BOTH;
	}

	private int rowWidth(View front) {
		int w = front.getWidth();
		return w > 0 ? w : getWidth();
	}

	private void openRow(int position, View front, View back, int side) {
		mOpened.put(position, side);
		animateFront(front, back, side * rowWidth(front));
	}

	private void closeRow(int position, View front, View back) {
		mOpened.delete(position);
		animateFront(front, back, 0);
	}

	private void animateFront(View front, final View back, final float target) {
		if (front == null) {
			return;
		}
		if (back != null) {
			back.setVisibility(View.VISIBLE);
		}
		front.animate().cancel();
		front.animate().translationX(target).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					private boolean mCancelled;

					@Override
					public void onAnimationCancel(Animator animation) {
						mCancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!mCancelled && target == 0 && back != null) {
							back.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/** The row's state after binding: open rows keep their front view slid away. */
	private void bindRow(View row, int position) {
		View front = row.findViewById(mFrontViewId);
		View back = row.findViewById(mBackViewId);
		if (front == null) {
			return;
		}
		front.animate().cancel();
		int side = mOpened.get(position, 0);
		front.setTranslationX(side * rowWidth(front));
		if (back != null) {
			back.setVisibility(side != 0 ? View.VISIBLE : View.INVISIBLE);
		}
		front.setOnClickListener(mFrontClick);
		front.setOnLongClickListener(mFrontLongClick);
	}

	private final View.OnClickListener mFrontClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = getPositionForView(v);
			if (pos == INVALID_POSITION) {
				return;
			}
			if (mOpened.get(pos, 0) != 0) {
				closeRow(pos, v, backOf(v));
			} else if (mListener != null) {
				mListener.onClickFrontView(pos);
			}
		}
	};

	private final View.OnLongClickListener mFrontLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (!mOpenOnLongPress || (!leftAllowed() && !rightAllowed())) {
				return false;
			}
			int pos = getPositionForView(v);
			if (pos == INVALID_POSITION) {
				return false;
			}
			if (mOpened.get(pos, 0) == 0) {
				openRow(pos, v, backOf(v), leftAllowed() ? -1 : 1);
			}
			return true;
		}
	};

	private View backOf(View front) {
		int pos = getPositionForView(front);
		View row = getChildAt(pos - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(mBackViewId);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && checkSwipeStart(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!mSwiping) {
			if (action == MotionEvent.ACTION_DOWN) {
				startGesture(ev);
			} else if (action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
		float w = rowWidth(mDownFront);
		int side = mOpened.get(mDownPosition, 0);
		float base = side * w;
		float t = base + ev.getX() - mDownX;
		float min = (leftAllowed() || base < 0) ? -w : 0;
		float max = (rightAllowed() || base > 0) ? w : 0;
		t = Math.max(min, Math.min(max, t));
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(ev);
			mDownFront.setTranslationX(t);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.addMovement(ev);
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			boolean open;
			if (Math.abs(vx) > mMinFlingVelocity) {
				open = t != 0 && (vx < 0) == (t < 0);
			} else {
				open = Math.abs(t) > w / 2;
			}
			if (open) {
				openRow(mDownPosition, mDownFront, mDownBack, t < 0 ? -1 : 1);
			} else {
				closeRow(mDownPosition, mDownFront, mDownBack);
			}
			endGesture();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (side != 0) {
				openRow(mDownPosition, mDownFront, mDownBack, side);
			} else {
				closeRow(mDownPosition, mDownFront, mDownBack);
			}
			endGesture();
			break;
		default:
			break;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mDownFront = null;
		mDownBack = null;
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mDownPosition != INVALID_POSITION) {
			View row = getChildAt(mDownPosition - getFirstVisiblePosition());
			if (row != null) {
				mDownFront = row.findViewById(mFrontViewId);
				mDownBack = row.findViewById(mBackViewId);
			}
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	private void endGesture() {
		mSwiping = false;
		mDownFront = null;
		mDownBack = null;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Starts a swipe on a mainly horizontal move the swipe mode allows on the touched row. */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (mDownFront == null || mVelocityTracker == null) {
			return false;
		}
		mVelocityTracker.addMovement(ev);
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		int side = mOpened.get(mDownPosition, 0);
		boolean ok;
		if (side != 0) {
			ok = (dx < 0) != (side < 0);
		} else {
			ok = dx < 0 ? leftAllowed() : rightAllowed();
		}
		if (!ok) {
			return false;
		}
		mSwiping = true;
		mDownX = ev.getX();
		mDownFront.animate().cancel();
		if (mDownBack != null) {
			mDownBack.setVisibility(View.VISIBLE);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list forgets the press and any scroll it was starting.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	/** Wraps the app's adapter so each row's front/back state is set whenever it is bound. */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				mOpened.clear();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				mOpened.clear();
				notifyDataSetInvalidated();
			}
		};

		RowAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mAdapter.getView(position, convertView, parent);
			bindRow(row, position);
			return row;
		}
	}
}
