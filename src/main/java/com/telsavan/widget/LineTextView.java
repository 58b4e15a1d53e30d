/*
 * Draws the normal TextView and then one full-width rule along its bottom edge, using a paint set
 * once in the constructor whose stroke is at least one pixel or one density unit wide.
 */
package com.telsavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text field with an underline, used for the values picked from a wheel in the registration
 * form, so it looks like the LineEditText inputs beside it.
 */
public class LineTextView extends TextView {

	private Paint linePaint = new Paint();

	public LineTextView(Context context) {
		this(context, null);
	}

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke width is taken off the height so the whole stroke stays inside the view.
		// The scroll offsets are added because the canvas is already shifted by the scroll, which
		// keeps the rule at the visible bottom.
		float y = getHeight() - linePaint.getStrokeWidth() / 2;
		canvas.drawLine(getScrollX(), getScrollY() + y, getScrollX() + getWidth(), getScrollY() + y, linePaint);
	}
}
