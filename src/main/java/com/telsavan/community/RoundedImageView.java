/*
 * Reuses one ARGB buffer and canvas across draws, recreating them and the shader only when the
 * view size changes. Each draw clears the buffer and lets ImageView render into it. It then paints
 * a circle whose shader samples that buffer at the same coordinates, so only the circular part
 * shows.
 */
package com.telsavan.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown as a circle (the user's avatar). The image is first drawn as ImageView would,
 * with its scale type, into an off-screen bitmap; that bitmap then fills the largest circle
 * centred in the view.
 */
public class RoundedImageView extends ImageView {

	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn while there is no image or before the view has been laid out.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			return;
		}
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			// The shader wraps the buffer itself, so later drawing into bufferCanvas shows without
			// a new shader.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Cleared each time, so pixels of an earlier image do not show through transparent parts
		// of the new one.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(bufferCanvas);

		// The circle fits the content box inside the padding: a 100x80 view with 10px padding on
		// every side gives a radius of 30 centred at (50, 40).
		float radius = Math.min(width - getPaddingLeft() - getPaddingRight(),
				height - getPaddingTop() - getPaddingBottom()) / 2f;
		float cx = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
