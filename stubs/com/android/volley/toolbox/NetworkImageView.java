package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Stand-in for the changed copy of Volley's NetworkImageView the app was written against (this
 * class shadows the one in the Volley jar). Like Volley's, it loads its URL through the given
 * ImageLoader once it knows its size, shows the default image while loading, the error image on a
 * failure, and drops the request when detached. The changed copy's extra overloads take a flag
 * "round": the loaded bitmap is then shown cropped to a centred circle. The position argument of
 * the four-argument form is the caller's list position; nothing here reads it.
 */
public class NetworkImageView extends ImageView {

	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	private boolean mRound;
	private ImageLoader mImageLoader;
	private ImageLoader.ImageContainer mImageContainer;

	public NetworkImageView(Context context) {
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader, false);
	}

	public void setImageUrl(String url, ImageLoader imageLoader, boolean round) {
		mUrl = url;
		mImageLoader = imageLoader;
		mRound = round;
		loadImageIfNecessary(false);
	}

	public void setImageUrl(String url, ImageLoader imageLoader, boolean round, int position) {
		setImageUrl(url, imageLoader, round);
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		boolean wrapWidth = false;
		boolean wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// Not laid out yet (and not wrap_content in both directions): wait for onLayout.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}

		// No URL: the default image shows; without one, an image loaded for an earlier URL gives
		// way and one the caller set itself stays.
		if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
			// Volley's NetworkImageView instead always clears to the default image, or to null,
			// when there is no URL, even with no request pending. It also has no check for a null
			// loader and goes on to call it.
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
				setDefaultImageOrNull();
			} else if (mDefaultImageId != 0) {
				setImageResource(mDefaultImageId);
			}
			return;
		}

		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				return;
			}
			mImageContainer.cancelRequest();
			setDefaultImageOrNull();
		}

		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;

		final String requestUrl = mUrl;
		mImageContainer = mImageLoader.get(requestUrl, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mErrorImageId != 0) {
					setImageResource(mErrorImageId);
				}
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				// A cached answer comes during layout; setting the image then would request another.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null) {
					setImageBitmap(mRound ? circleCrop(response.getBitmap()) : response.getBitmap());
				} else if (mDefaultImageId != 0) {
					setImageResource(mDefaultImageId);
				}
			}
		}, maxWidth, maxHeight);
	}

	private void setDefaultImageOrNull() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	/** The largest centred circle of the bitmap, transparent outside. */
	private static Bitmap circleCrop(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		if (size <= 0) {
			return source;
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return out;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
