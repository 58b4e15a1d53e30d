/*
 * Posts a completed plan item record for the current user without touching any view. The
 * constructor starts a background thread that sends the JSON body and stores a 200 response in
 * JSONResult. A what 0 message then brings the handler onto the constructing thread to parse it,
 * and the parsed result drives nothing further.
 */
package com.telsavan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavan.ApplicationController;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加增加运动记录
 */
public class AddUserRecordOnly {

	private String JSONResult;
	private Handler handler;
	private PlanItem planItem;

	public AddUserRecordOnly(PlanItem planItem) {
		// Bound to the constructing thread's looper and handles only code 0. A null body, from a
		// failed or non-200 request, is ignored and nothing is shown to the user.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (JSONResult != null) {
						BindNewsData(JSONResult);
						JSONResult = null;
					}
					break;
				}
			}
		};
		
		this.planItem = planItem;
		AddRecordToConnServer();
	}

	/**
	 * Same fields as the record body sent by AddUserRecord: zero ID, cal and spentTime, and an
	 * empty createTime. Returns null if a put throws.
	 */
	private String getCreateJson() {
		String content = null;
		JSONObject ClientKey = new JSONObject();
	
		try {
			
			ClientKey.put("ID", 0);
			ClientKey.put("userID", ApplicationController.getInstance().getDataManger().getUserId());
			ClientKey.put("planID", planItem.getplanID());
			ClientKey.put("planItemID", planItem.getID());
			ClientKey.put("myPlanID", planItem.myPlanID);
			ClientKey.put("createTime", "");
			ClientKey.put("cal",0.0);
			ClientKey.put("theGroup", planItem.gettheGroup());
			ClientKey.put("theNumber", planItem.gettheNumber());
			ClientKey.put("spentTime", 0);
			content=String.valueOf(ClientKey);
			Log.d("SIMMON","   content= "+content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	

	private void AddRecordToConnServer() {
		new Thread() {
			@Override
			public void run() {

				try {
					initDataFromNet();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Sent even when the request threw, so the handler runs in every case.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		}.start();

	}

	private void initDataFromNet() throws IOException {
		String urlAPI = GetUrl.GetAddUserRecordURL();
		Log.d("SIMMON", "############ urlAPI 1=" + urlAPI);
		String content = getCreateJson();
		
		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Waits up to 5000 ms to connect; the body below is encoded with the platform default
		// charset.
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);// 允许连接提交信息
		conn.setRequestMethod("POST");
		conn.setRequestProperty("ser-Agent", "Fiddler");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		OutputStream os = conn.getOutputStream();
		// 写入数据
		os.write(content.getBytes());
		os.close();
		// 如果响应码为200，则服务器连接成功，否则连接失败
		int code = conn.getResponseCode();
		Log.d("SIMMON", "############ code 1=" + code);
		// Only a 200 response stores a body.
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			JSONResult = NetUtils.readString(is);
			is.close();
			Log.d("SIMMON", "############ JSONResult 1=" + JSONResult);
		}
		conn.disconnect();
	}


	private void BindNewsData(String strJSON) {
		try {
			JSONObject jsonObj = new JSONObject(strJSON);
			String result_str = jsonObj.getString("result");
			// The parsed value is discarded; a missing result key ends in the logged
			// JSONException.
			Integer.valueOf(result_str);
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
}
