package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager. No push service is contacted: initialize() gives
 * the app a client id made on the device (a UUID kept in SharedPreferences, so it stays the same)
 * the way the SDK does, as a broadcast to the action "com.igexin.sdk.action.<package>" with the
 * extras "action" = 10002 (client id) and "clientid".
 */
public class PushManager {

	private static final String PREFS = "push_manager";
	private static final String KEY_CLIENT_ID = "clientid";
	private static final int ACTION_GET_CLIENTID = 10002;

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", ACTION_GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
