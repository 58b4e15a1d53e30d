/*
 * The selection is kept as two values: currentItem, the row index shown in the band, and offset,
 * the pixel shift of all rows from rest. Touch moves go to scrollBy, which folds whole rows of
 * offset into currentItem. On release a Scroller fling keeps calling scrollBy through
 * computeScroll, and once the fling ends computeScroll eases the leftover offset back to zero.
 * setCurrentItem jumps straight to a row and cancels any fling. The listener hears every change of
 * currentItem, whether it comes from touch, fling or code.
 */
package com.telsavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Wheel picker: shows visibleItems rows of the adapter's texts, the current one in the middle
 * band, bold and dark, the others fading out above and below. Dragging moves the rows; a fling
 * keeps them turning; when the wheel stops the nearest row becomes the current item.
 */
public class WheelView extends View {

	/**
	 * The texts of the wheel.
	 */
	public interface WheelAdapter {
		int getItemsCount();

		CharSequence getItemText(int index);
	}

	/**
	 * Told whenever another row becomes the current item.
	 */
	public interface OnItemChangedListener {
		void onItemChanged(WheelView wheel, int currentItem);
	}

	private WheelAdapter adapter;
	private OnItemChangedListener changedListener;
	/**
	 * Sets the measured height in rows. onDraw also walks visibleItems / 2 + 1 rows on each side
	 * of the middle, so an even count still draws symmetrically.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	/** Pixels the rows are moved off their rest place; positive moves them down. */
	private float offset = 0;
	/**
	 * Fixed at 2.2 times the text size in the constructor. It sets the band height and the
	 * measured height, and it is the unit that scrollBy uses to turn offset into whole rows.
	 */
	private int itemHeight;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private Paint linePaint = new Paint();

	/**
	 * Y of the previous touch event; each ACTION_MOVE scrolls by the difference from it and then
	 * updates it.
	 */
	private float lastY;
	/**
	 * Non-null from the first touch event until release or cancel, so computeScroll can tell that
	 * a finger is down and does not settle the rows under it.
	 */
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	/**
	 * The Scroller position already passed to scrollBy, so each frame applies only the change
	 * since the last frame. Every fling starts from 0, so this is reset to 0 before each fling.
	 */
	private int lastScrollerY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2.2f);
		bandPaint.setColor(Color.argb(0x30, 0x3C, 0xB3, 0x71));
		linePaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the kept index against the new adapter. With no adapter or an empty one it
		// becomes 0, and the listener is called only if that differs from the old index.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		this.changedListener = listener;
	}

	/**
	 * An index outside the adapter's range selects the nearest end.
	 */
	public void setCurrentItem(int index) {
		// Without this, a running fling's next computeScroll would carry the rows away from the
		// index just chosen.
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(clamp(index));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Example with 10 items: 12 becomes 9 and -3 becomes 0. With no items, count - 1 is -1 and is
	 * raised to 0, so the result is never negative.
	 */
	private int clamp(int index) {
		int count = getItemsCount();
		if (index >= count) {
			index = count - 1;
		}
		return index < 0 ? 0 : index;
	}

	/**
	 * Notifies only on a real change, so setting the same index twice calls the listener at most
	 * once.
	 */
	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			currentItem = index;
			if (changedListener != null) {
				changedListener.onItemChanged(this, currentItem);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows plus padding; resolveSize lets an exact or smaller
		// limit from the parent win.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		// The cast applies to the text size before the multiplication, so a size of 49.5 px asks
		// for 294 px plus the minimum width.
		int width = resolveSize(getSuggestedMinimumWidth() + (int) textPaint.getTextSize() * 6,
				widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getWidth() / 2f;
		float bandTop = centerY - itemHeight / 2f;
		float bandBottom = centerY + itemHeight / 2f;
		canvas.drawRect(0, bandTop, getWidth(), bandBottom, bandPaint);
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// One extra row each side, so rows slide in while dragging.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Distance from the text's vertical middle to its baseline. Ascent is negative, so ascent
		// -20 and descent 5 give 7.5, which centres the glyphs on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i rows from the middle, and every row is shifted by offset. Example:
			// itemHeight 80 and offset 30 put row -1 at centerY - 50 and row 0 at centerY + 30.
			float y = centerY + i * itemHeight + offset;
			float distance = Math.abs(y - centerY) / itemHeight;
			// scrollBy keeps offset within half a row, so in practice this picks row 0, the
			// currentItem row.
			boolean current = distance < 0.5f;
			textPaint.setFakeBoldText(current);
			textPaint.setColor(current ? Color.rgb(0x22, 0x22, 0x22) : Color.rgb(0x88, 0x88, 0x88));
			// Alpha is set after setColor because setColor replaces it. With visibleItems 5, half
			// is 3, so a row one away gets 1 - 1/3.5, which is about 0.71 of full alpha (182), and
			// no row drops below 0.2 (51).
			textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 0.5f))));
			CharSequence text = adapter.getItemText(index);
			if (text != null) {
				canvas.drawText(text.toString(), centerX, y + baseline, textPaint);
			}
		}
	}

	/**
	 * Moves the rows by dy pixels, stepping the current item when a row passes the middle, and
	 * stops at both ends of the list.
	 */
	private void scrollBy(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example with itemHeight 80, currentItem 3, offset 0 and dy 130: offset 130 is over 40,
		// giving index 2 and offset 50; that is still over 40, giving index 1 and offset -30. Row
		// 1 is then current and is drawn 30 px above the middle.
		offset += dy;
		int index = currentItem;
		while (offset > itemHeight / 2f && index > 0) {
			index--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && index < count - 1) {
			index++;
			offset += itemHeight;
		}
		// Past the first row a positive offset, and past the last row a negative one, would show
		// empty space beyond the list, so offset is cut to 0. The loop bounds have already stopped
		// the index from stepping further.
		if (index == 0 && offset > 0) {
			offset = 0;
		}
		if (index == count - 1 && offset < 0) {
			offset = 0;
		}
		changeCurrentItem(index);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty leaves the touch for other views, and no tracker
		// is obtained.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag once it has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second, positive when the finger moved down, which matches the sign of
			// offset.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			// Even a zero velocity starts a fling, and that is what takes the tracker path back to
			// settling. The bounds allow the full list height either way, while scrollBy still
			// stops the rows at the list ends.
			scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemsCount(), itemHeight * getItemsCount());
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is passed on, because scrollBy adds to offset.
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			invalidate();
		} else if (offset != 0 && velocityTracker == null) {
			// Settle on the row in the middle band, a few pixels per frame.
			float step = Math.max(2, Math.abs(offset) / 3);
			// Example: offset 30 steps by 10 to 20, then by about 6.7 to 13.3, and once |offset|
			// is at most the step it snaps to 0. The minimum step of 2 keeps the tail from
			// creeping.
			offset = Math.abs(offset) <= step ? 0 : offset - Math.signum(offset) * step;
			invalidate();
		}
	}
}
