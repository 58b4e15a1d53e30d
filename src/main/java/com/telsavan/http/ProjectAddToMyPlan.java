/*
 * Adds a plan to the current user's plans on a background thread and reacts to the server's
 * answer. The constructor sends the request at once, and the handler then parses result. For 1 or
 * 2 it reopens the owning HasInMyPlan's start dialog; for any other number it shows a one-button
 * error dialog. The response moves from the worker thread to the handler through JSONResult, and
 * both dialogs share the dialog field.
 */
package com.telsavan.http;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.GetUrl;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将该方案添加到我的计划中，并根据结果做出显示。
 * 
 */
public class ProjectAddToMyPlan {

	private String JSONResult;
	private Handler handler;
	private int planId = 0;
	private AlertDialog dialog;
	private Context context;
	HasInMyPlan hasInPlan;

	public ProjectAddToMyPlan(HasInMyPlan hasInPlan,Context context, int planId) {
		// Runs on the constructing thread. Every message goes to bindList; if no response arrived,
		// the network error is shown.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (JSONResult != null) {
					bindList(JSONResult);
				} else {
					Toast.makeText(ProjectAddToMyPlan.this.context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
		this.context = context;
		this.hasInPlan=hasInPlan;
		this.planId = planId;
		startConnectServer();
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
				// Posted even if the fetch threw, so a missing body is reported as a network
				// error.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetAddToMyPlanURL();
		String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
		// Appends userId,planId: user 12 and plan 5 give the base URL followed by 12,5.
		String url=urlAPI+userId+","+planId+"";
		try {
			// A failed fetch is printed and leaves JSONResult unchanged, which is null on the
			// first call.
			JSONResult = HttpTools.getInstance().getJSONArray(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindList(String mJsonObject) {
		try {
			JSONObject jsonObj = new JSONObject(mJsonObject);

			String result_str = jsonObj.getString("result");

			int result = Integer.valueOf(result_str);
			// Results 1 and 2 both lead to the same start dialog; any other number shows the error
			// text.
			if(result==1){
				hasInPlan.openDialog2bt();
			}else if(result==2){
				hasInPlan.openDialog2bt();
			}else{
				openDialog("服务器异常，未添加成功。");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于添加到我的计划弹出框的flag。
	 */
	public void openDialog2bt(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_view, null);
      
		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx); 
		textview.setText("您是否将该方案加入到你的健身计划中");
	     
        Button leftBt=(Button) view.findViewById(R.id.dialog_self_left_bt);
        leftBt.setText("是");
        leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				// Choosing yes repeats the add request from the start on a new thread.
				startConnectServer();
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
	
	public void openDialog(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Uses the single-button dialog_self_viewbt layout, with the given text as the message.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_viewbt, null);
      
		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx); 
		textview.setText(result);
	     
        Button okBt=(Button) view.findViewById(R.id.dialog_self_bt);
        okBt.setText("好的");
        okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
        
		builder.setView(view);
		// Replaces the dialog reference, so a later cancel acts on the dialog shown last.
		dialog = builder.create();
		dialog.show();
	}
}
