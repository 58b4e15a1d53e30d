/*
 * Keeps the normal EditText behaviour and draws a grey line along the bottom after the text, on
 * every frame.
 */
package com.telsavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input box drawn as a single underline instead of a framed field (the registration form).
 */
public class LineEditText extends EditText {

	private Paint linePaint = new Paint();

	public LineEditText(Context context) {
		this(context, null);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		// Passes the platform edit text style, so the normal edit text defaults still apply.
		super(context, attrs, android.R.attr.editTextStyle);
		linePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
		// One density-independent pixel, never thinner than 1 px; at density 3 the line is 3 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas is scrolled with long text, so the line follows the visible part.
		float y = getHeight() - linePaint.getStrokeWidth() / 2;
		canvas.drawLine(getScrollX(), getScrollY() + y, getScrollX() + getWidth(), getScrollY() + y, linePaint);
	}
}
