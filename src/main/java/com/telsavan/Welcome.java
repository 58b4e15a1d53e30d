/*
 * Splash screen that initializes the push SDK, then, DELAY_TIME after each resume, opens
 * MainActivity when the stored login state is true and the user id is positive, or LoginActivity
 * otherwise, and finishes itself.
 */
package com.telsavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.PushManager;

public class Welcome extends Activity implements Handler.Callback {

	/**
	 * Milliseconds from resume to routing.
	 */
	private final long DELAY_TIME = 1500;
	private Handler handler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		PushManager.getInstance().initialize(this.getApplicationContext());
		handler = new Handler(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread only posts the delayed message; the handler was created on the main thread in
		// onCreate, so handleMessage runs there.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(0, DELAY_TIME);

			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending splash message; onResume sends it again, and Back leaves the splash without it.
		handler.removeMessages(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			boolean online = ApplicationController.getInstance().getDataManger().getLoginState();
			int userId = ApplicationController.getInstance().getDataManger().getUserId();
			Log.d("SIMMON", "  online=" + online);
			Log.d("SIMMON", "  userId=" + userId);
			// Both checks must pass: for example, online true with userId 0 still goes to
			// LoginActivity.
			if(online && userId>0){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			// Finishing keeps the splash out of the back stack of the opened screen.
			finish();
			return true;
		} else {
			return false;
		}

	}
}
