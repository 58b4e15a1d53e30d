/*
 * Records a finished plan item for the current user, after first checking on a background thread
 * whether the plan is already in the user's plans. Each network step runs on its own thread and
 * stores the response body in the shared JSONResult field. It then posts a message whose what code
 * tells the handler which parser to run on the constructing thread. A plan already in the user's
 * plans goes straight to posting the record; otherwise a yes/no dialog can add the plan first and,
 * on success, post the record. Once the record is accepted, the given row view and text are
 * restyled as done.
 */
package com.telsavan.http;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.fragment.PlanFragment;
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
public class AddUserRecord {

	private TextView content;
	private String JSONResult;
	private Handler handler;
	private PlanItem planItem;
	private View itemView;
	private int planId;
	private MainNoSlidingMenuActivity context;
	private PlanFragment planfragment;
	private AlertDialog dialog;
	public AddUserRecord(PlanFragment planfragment,TextView conTx,View view,MainNoSlidingMenuActivity context, PlanItem planItem,
			int planId) {
		// Created without a Looper argument, so it runs on the looper of the thread that
		// constructs this object. The codes are 0 for the record post, 1 for the membership check,
		// and anything else (here 2) for the add-to-plan call.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Only the record post opens the progress bar, so only this branch closes it,
					// whether or not a body arrived.
					AddUserRecord.this.planfragment.CloseProcessBar();
					
					if (JSONResult != null) {
						BindNewsData(JSONResult);
						// Cleared after use so a later message does not parse a stale body; null
						// here means the request produced no body.
						JSONResult = null;
					} else {
						Toast.makeText(AddUserRecord.this.context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					
					if (JSONResult != null) {
						bindList(JSONResult);
						JSONResult = null;
					} else {
						Toast.makeText(AddUserRecord.this.context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					
					if (JSONResult != null) {
						ResultAddToMyPlan(JSONResult);
						JSONResult = null;
					} else {
						Toast.makeText(AddUserRecord.this.context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		
		this.planItem = planItem;
		this.itemView = view;
		this.planId = planId;
		this.context = context;
		this.content = conTx;
		this.planfragment = planfragment;
		// Starts the network chain at once, so each construction sends its own requests.
		startConnectServer();
	}

	/**
	 * Builds the record body from the plan item and the current user id. ID, cal and spentTime are
	 * sent as zero and createTime as empty; returns null if a put throws.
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
		// Opened on the calling thread and closed by the handler's code 0 branch.
		planfragment.openProcessBar();
		new Thread() {
			@Override
			public void run() {

				try {
					initDataFromNet();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Sent even after an IOException, so the handler always closes the progress bar
				// and reports a missing body.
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
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);// 允许连接提交信息
		conn.setRequestMethod("POST");
		conn.setRequestProperty("ser-Agent", "Fiddler");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		OutputStream os = conn.getOutputStream();
		// 写入数据
		try {
			// getBytes() encodes with the platform default charset. Closing in finally releases
			// the stream even if the write fails.
			os.write(content.getBytes());
		} finally {
			os.close();
		}
		// 如果响应码为200，则服务器连接成功，否则连接失败
		int code = conn.getResponseCode();
		Log.d("SIMMON", "############ code 1=" + code);
		// Only a 200 response stores a body in JSONResult.
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			JSONResult = NetUtils.readString(is);
			is.close();
			Log.d("SIMMON", "############ JSONResult 1=" + JSONResult);
		}
		conn.disconnect();
	}


	/**
	 * Result 1 marks the item as done, in the item and by switching its background and greying its
	 * text, so a row bound again keeps the mark. Other values are only logged. A non-numeric result
	 * throws NumberFormatException, which is not caught here.
	 */
	private void BindNewsData(String strJSON) {
		try {
			JSONObject jsonObj = new JSONObject(strJSON);
			// A missing result key throws JSONException, which the catch below only logs.
			String result_str = jsonObj.getString("result");
			int result = Integer.valueOf(result_str);
			
			if(result==1){
				Log.d("SIMMON", "############ result 1");
				planItem.sethasFinished(1);
				itemView.setBackgroundResource(R.drawable.plan_item_bg_select);
				content.setTextColor(context.getResources().getColor(R.color.color_gray));
			}else{
				Log.d("SIMMON", "############ result 1 ="+result);
			}
			
			
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void startConnectServer() {
		new Thread() {
			@Override
			public void run() {

				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Code 1 routes the body to bindList on the handler's thread, even when the fetch
				// threw.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();

	}
	
	
	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetHasInMyPlanURL();
		String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
		// The query is appended as userId,planId: user 12 and plan 5 give the base URL followed by
		// 12,5.
		String url=urlAPI+userId+","+planId+"";
		try {
			// A failed fetch is printed and leaves JSONResult unchanged.
			JSONResult = HttpTools.getInstance().getJSONArray(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindList(String mJsonObject) {
		try {
			JSONObject jsonObj = new JSONObject(mJsonObject);

			String result_str = jsonObj.getString("result");

			int result = Integer.valueOf(result_str).intValue();
			// Result 1 means the plan is already in the user's plans, so the record is posted; any
			// other number asks whether to add the plan first.
			if(result==1){
				AddRecordToConnServer();
			}else{
				openDialog22bt();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 用于添加到我的计划弹出框的flag。
	 */
	public void openDialog22bt() {
		// Shared dialog_self_view layout: a message text and two buttons, left for yes and right
		// for no.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_view, null);
      
		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx); 
		textview.setText("你还没有添加该方案到计划中，是否现在添加？");
	     
        Button leftBt=(Button) view.findViewById(R.id.dialog_self_left_bt);
        leftBt.setText("是");
        leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dialog is assigned below before show(), so by the time a button is clicked it
				// refers to this dialog.
				dialog.cancel();
				addToMyPlan();
			}
		});
        
        Button rightBt=(Button) view.findViewById(R.id.dialog_self_right_bt);
        rightBt.setText("否");
        rightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
        
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	public void addToMyPlan() {
		startAddToMyPlanConnectServer();
	}
	
	
	private void startAddToMyPlanConnectServer() {
		new Thread() {
			@Override
			public void run() {

				try {
					ResultAddToMyPlanView();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				// Any code other than 0 and 1 reaches the handler's default branch, which parses
				// the add-to-plan result.
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}.start();

	}
	
	private void ResultAddToMyPlanView() throws IOException {
		String urlAPI = GetUrl.GetAddToMyPlanURL();
		String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
		// Same userId,planId suffix as the membership check, but on the add-to-plan URL.
		String url=urlAPI+userId+","+planId+"";
		try {
			JSONResult = HttpTools.getInstance().getJSONArray(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ResultAddToMyPlan(String mJsonObject) {
		try {
			JSONObject jsonObj = new JSONObject(mJsonObject);
			String result_str = jsonObj.getString("result");
			int result=Integer.valueOf(result_str).intValue();
			// Only result 1 goes on to post the record; other values end the chain silently.
			if(result==1){
				AddRecordToConnServer();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
