/*
 * Draws a ring fitted into the largest square inside the padding, then an arc scaled from the two
 * stored values. Each setter stores a value and calls invalidate, and onDraw does all the
 * geometry, so no sizes are cached between frames.
 */
package com.telsavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring of the user home page: a grey ring, and over it a green arc from the top,
 * clockwise, covering resultValue/totalValue of the circle. The home page counts resultValue up
 * on a fast timer, so the setters only store the value and invalidate.
 */
public class UserHomeCircleView extends View {

	/**
	 * Values of 0 or below draw only the grey ring.
	 */
	private int totalValue = 0;
	private int resultValue = 0;

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every frame so that onDraw allocates nothing.
	 */
	private RectF oval = new RectF();

	public UserHomeCircleView(Context context) {
		this(context, null);
	}

	public UserHomeCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
	}

	public void setTotalValue(int totalValue) {
		this.totalValue = totalValue;
		invalidate();
	}

	public void setResultValue(int resultValue) {
		this.resultValue = resultValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(width, height);
		if (size <= 0) {
			// A view with no room inside its padding draws nothing at all.
			return;
		}
		// For example, a 240 px square gives a 20 px stroke.
		float stroke = size / 12f;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		// Half the stroke is inset on each side, because strokes are centred on the path; in the
		// 240 px case the oval spans 220 px and the outer edge stays inside the view.
		float left = getPaddingLeft() + (width - size) / 2f + stroke / 2;
		float top = getPaddingTop() + (height - size) / 2f + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(oval, 0, 360, false, ringPaint);

		// No target yet (total 0) draws the empty ring; more done than the target fills it.
		if (totalValue > 0 && resultValue > 0) {
			// For example, 30 of 120 sweeps 90 degrees, a quarter from the top, while 150 of 120
			// is capped at 120 and sweeps the full 360.
			float sweep = 360f * Math.min(resultValue, totalValue) / totalValue;
			canvas.drawArc(oval, -90, sweep, false, arcPaint);
		}
	}
}
