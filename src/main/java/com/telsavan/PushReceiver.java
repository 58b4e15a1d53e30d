/*
 * Receives push broadcasts and switches on the integer "action" extra. Action 10002 delivers a
 * client id, which is stored through the data manager; other actions are only logged.
 */
package com.telsavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SIMMON", "    onReceive  ");
		Bundle bundle = intent.getExtras();
		Log.d("SIMMON", "onReceive() action=" + bundle.getInt("action"));
		Log.d("SIMMON", " PushReceiver  bundle.getInt(PushConsts.CMD_ACTION)= "+bundle.getInt("action")); 
		
		// Any action other than 10001 and 10002, including 0 when the extra is missing, falls
		// through to default and is ignored.
		switch (bundle.getInt("action")) {
		
		// GET_MSG_DATA
		case 10001:
			Log.d("SIMMON", "    onReceive  GET_MSG_DATA");
			break;
		// GET_CLIENTID
		case 10002:
			Log.d("SIMMON", "    onReceive  GET_CLIENTID");
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			ApplicationController.getInstance().getDataManger().setGTUID(cid);
			Log.d("SIMMON", "Got ClientID:" + cid);
			break;
			
		default:
			break;
		}
	}

	
}
