package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the NetImageCache class of the changed Volley copy the app was written against: one
 * shared in-memory ImageLoader.ImageCache for the whole app, an LruCache of bitmaps limited to an
 * eighth of the heap the VM allows, counted in bytes.
 */
public class NetImageCache implements ImageLoader.ImageCache {

	private static NetImageCache instance;

	private final LruCache<String, Bitmap> cache;

	private NetImageCache() {
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized NetImageCache getInstance() {
		if (instance == null) {
			instance = new NetImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
