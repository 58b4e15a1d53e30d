/*
 * Application subclass that keeps process-wide objects. The user-data manager and the Volley
 * request queue are created lazily on first request, and the two typefaces are loaded at start-up.
 * getInstance returns the object set in onCreate, so it is null before the application has been
 * created. The class also offers helpers for network state, circular bitmaps and screen width.
 */
package com.telsavan;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telsavan.util.DataManger;

/**
 * 应用程序类（AndroidManifest 中的 android:name）。
 * 保存全局单例：用户数据 DataManger、Volley 请求队列和两种字体。
 */
public class ApplicationController extends Application {

	private static ApplicationController sInstance;

	private DataManger mDataManger;
	private RequestQueue mRequestQueue;
	private Typeface typeUS101;
	/**
	 * 方正大黑字体，PlanFragment 直接读取这个字段。
	 */
	public Typeface typeFZDH;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance works for every component created afterwards.
		sInstance = this;
		// Both fonts are loaded once here, so screens share one instance each.
		typeUS101 = Typeface.createFromAsset(getAssets(), "US101.ttf");
		typeFZDH = Typeface.createFromAsset(getAssets(), "FZDH.ttf");
	}

	public static ApplicationController getInstance() {
		return sInstance;
	}

	public synchronized DataManger getDataManger() {
		// synchronized, so two threads asking at once still get one shared manager.
		if (mDataManger == null) {
			mDataManger = new DataManger(this);
		}
		return mDataManger;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built from the Application itself, so the queue never holds on to an Activity.
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null, which counts as not connected; a null context also
			// yields false.
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 把图片裁剪成圆形：取中间的正方形，圆外透明。
	 */
	public Bitmap createCircleImage(Bitmap source) {
		// The result's side is the shorter source side. For a 400x300 source it is 300, so left is
		// 50 and top is 0, which keeps the middle 300x300.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn and leaves the rest
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(source, src, dst, paint);
		return target;
	}

	public Typeface getTypeUS101() {
		return typeUS101;
	}

	public Typeface getTypeFaceFZDH() {
		return typeFZDH;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
