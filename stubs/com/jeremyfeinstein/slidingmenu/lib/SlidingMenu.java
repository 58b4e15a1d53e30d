package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a
 * FrameLayout holding a behind view (the menu, on the left) and the content above it. Showing the
 * menu slides the content to the right until only the behind offset of it stays on screen; the
 * behind view is GONE while the menu is closed. With TOUCHMODE_FULLSCREEN a swipe to the right
 * anywhere over the content drags the menu open; with TOUCHMODE_NONE only showMenu() opens it.
 * While the menu is open, a tap on the visible part of the content or a swipe to the left closes it.
 * Only the members the app calls are here.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;

	/** 0 = content shown, 1 = menu fully shown. */
	private float mOpenRatio;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX;
	private float mDownY;
	private float mDownRatio;
	private boolean mDragging;
	private boolean mTapOnContent;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		setWillNotDraw(false);
	}

	/** The frame the activity's content view goes into. */
	public ViewGroup getContentFrame() {
		return mAbove;
	}

	/** Replaces the behind view with the inflated layout. */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	/**
	 * The argument is ignored here, so every mode leaves the menu on the left. The library puts
	 * the menu on the right for RIGHT and throws IllegalStateException for a value other than
	 * LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		// Only LEFT is used: the menu lies on the left.
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The width of the content that stays visible at the right while the menu is shown. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		applyRatio(mOpenRatio);
	}

	/** How far (0..1) the menu is darkened while it is being revealed. */
	public void setFadeDegree(float degree) {
		// The library throws IllegalStateException for a degree outside 0..1. This stub stores any
		// value without checking it.
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		animateTo(1f);
	}

	public void showContent() {
		animateTo(0f);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void animateTo(final float target) {
		mMenuShowing = target > 0f;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (getWidth() == 0) {
			// Not laid out yet: jump straight to the end state.
			applyRatio(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenRatio, target);
		mAnimator.setDuration((long) (250 * Math.abs(target - mOpenRatio)) + 1);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyRatio((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void applyRatio(float ratio) {
		mOpenRatio = Math.max(0f, Math.min(1f, ratio));
		mAbove.setTranslationX(mOpenRatio * menuWidth());
		mBehind.setVisibility(mOpenRatio > 0f ? View.VISIBLE : View.GONE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyRatio(mMenuShowing ? 1f : 0f);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mOpenRatio > 0f && mFadeDegree > 0f) {
			int alpha = (int) (255 * mFadeDegree * (1f - mOpenRatio));
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
		}
		if (child == mAbove && mOpenRatio > 0f && mShadowDrawable != null && mShadowWidth > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
		return more;
	}

	private boolean onVisibleContent(float x) {
		return mMenuShowing && x >= mAbove.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			// A touch on the part of the content left visible beside the open menu belongs to
			// the menu, never to the content.
			return onVisibleContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkStartDrag(ev);
			}
			if (mDragging) {
				trackVelocity(ev);
				float dx = ev.getX() - mDownX;
				int w = menuWidth();
				if (w > 0) {
					applyRatio(mDownRatio + dx / w);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				trackVelocity(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				if (vx > mMinFlingVelocity) {
					showMenu();
				} else if (vx < -mMinFlingVelocity) {
					showContent();
				} else if (mOpenRatio > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mTapOnContent) {
				showContent();
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				animateTo(mMenuShowing ? 1f : 0f);
			}
			endGesture();
			return true;
		default:
			return true;
		}
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownRatio = mOpenRatio;
		mDragging = false;
		mTapOnContent = onVisibleContent(ev.getX());
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		trackVelocity(ev);
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endGesture() {
		mDragging = false;
		mTapOnContent = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Starts a drag on a mainly horizontal move: rightwards to open, leftwards to close. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy) * 2) {
			if (Math.abs(dy) > mTouchSlop) {
				mTapOnContent = false;
			}
			return false;
		}
		boolean open = !mMenuShowing && dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
		boolean close = mMenuShowing && dx < 0;
		if (open || close) {
			mDragging = true;
			mTapOnContent = false;
			mDownX = ev.getX();
			mDownRatio = mOpenRatio;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			if (open) {
				mBehind.setVisibility(View.VISIBLE);
			}
			trackVelocity(ev);
			return true;
		}
		mTapOnContent = false;
		return false;
	}
}
