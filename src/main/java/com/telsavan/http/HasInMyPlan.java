/*
 * Checks on a background thread whether a plan is already among the current user's plans, then
 * asks the user what to do. If it is, a dialog offers to start it, which opens ProjectDoFragment
 * for the chosen item; otherwise a dialog offers to add it and hands off to ProjectAddToMyPlan.
 * That class calls back into openDialog2bt here when adding succeeds, so both classes end on the
 * same start dialog. The response body passes from the worker thread to the handler through the
 * JSONResult field.
 */
package com.telsavan.http;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.fragment.ProjectDoFragment;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanItem;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断该项目是否已经在我的锻炼项目中。并相应的做出显示。
 * 
 */
public class HasInMyPlan {

	private String JSONResult;
	private Handler handler;
	private int planId = 0;
	private AlertDialog dialog;
	private MainNoSlidingMenuActivity context;
	private List<PlanItem> planList;
	private int index;
	private PlanItem planItem;

	public HasInMyPlan(MainNoSlidingMenuActivity context, int planId,
			List<PlanItem> planList, int index) {
		// Runs on the constructing thread's looper for any message; with no body, nothing is
		// shown.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (JSONResult != null) {
					bindList(JSONResult);
				}
			}
		};
		this.context = context;
		this.planId = planId;
		this.planList = planList;
		this.index = index;
		// Reads the item at index immediately, so an index outside planList throws here before any
		// request starts.
		planItem = planList.get(index);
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
				// Posted even if the fetch threw, so the handler always runs.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {
		String urlAPI = GetUrl.GetHasInMyPlanURL();
		String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
		// Appends userId,planId: user 12 and plan 5 give the base URL followed by 12,5.
		String url=urlAPI+userId+","+planId+"";
		try {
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
			// 1 means the plan is already in the user's plans; any other number is treated as not
			// added.
			if(result==1){
				openDialog2bt();
			}else{
				openDialog22bt();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 询问是否现在开始该方案的弹出框。
	 */
	public void openDialog2bt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_view, null);
      
		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx); 
		textview.setText("你要现在开始这个瘦身方案吗？");
	     
        Button leftBt=(Button) view.findViewById(R.id.dialog_self_left_bt);
        leftBt.setText("是");
        leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				// Passes the same plan id, list and index to the new fragment, which the activity
				// then shows in place of the current one.
				ProjectDoFragment fragment = new ProjectDoFragment(
						planId, planList, 
						index, true);
				context.replaceFragment(fragment);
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
		// Stored before show() so the button listeners cancel this dialog; opening another dialog
		// from this object replaces the reference.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 用于添加到我的计划弹出框的flag。
	 */
	public void openDialog22bt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_view, null);
      
		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx); 
		textview.setText("你还没有添加该方案到计划中，是否现在添加？");
	     
        Button leftBt=(Button) view.findViewById(R.id.dialog_self_left_bt);
        leftBt.setText("是");
        leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		// The new object starts its request at once and keeps this instance so it can reopen
		// openDialog2bt when the add succeeds.
		new ProjectAddToMyPlan(HasInMyPlan.this, context, planId);
	}
}
