package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the umeng analytics SDK's MobclickAgent: nothing is sent anywhere; each call is
 * written to android.util.Log with the tag "MobclickAgent".
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "openActivityDurationTrack " + track);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}
}
