/*
 * Shows the user's saved plans as list rows, each with a title, a delete image and seven weekday
 * toggles. Tapping a weekday repaints it at once and sends the plan's guid, the weekday number 1
 * to 7 and the new state on a worker thread. Tapping delete opens a yes/no dialog, and "yes" sends
 * a delete request the same way. Both worker threads post their reply string to the shared
 * handler, which reads "result" and asks the fragment to reload the list when it is 1. The weekday
 * values in planList are never changed here, so they track the server only after the fragment
 * reloads.
 */
package com.telsavan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.R;
import com.telsavan.fragment.MyPlanFragment;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.MyPlanItem;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanListItemAdapter extends BaseAdapter{
	private MyPlanFragment myfragment;
	/**
	 * Held by reference, not copied. Positions from getView index into it, and the worker threads
	 * read guids from it, so it must not shrink while a request for a later index is pending.
	 */
	private List<MyPlanItem> planList;
	private Context context;
	/**
	 * Holds the most recently built dialog. Both dialog buttons cancel through this field, so it
	 * must point at the dialog currently on screen; openDialog2bt sets it before showing.
	 */
	private AlertDialog dialog;
	
	public MyPlanListItemAdapter(MyPlanFragment fragment,Context context,List<MyPlanItem> list){
		this.context = context;
		planList = list;
		myfragment = fragment;
	}
	
	@Override
	public int getCount() {
		return planList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View contentView, ViewGroup parent) {
		final ViewHolder viewholder;
		
		if(contentView == null){
			viewholder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.my_plan_item_layout,null);
			viewholder.delImage = (ImageView) contentView.findViewById(R.id.my_plan_item_header_right_img);
			viewholder.myPlanTitle = (TextView) contentView.findViewById(R.id.my_plan_item_header_title);
			viewholder.week1 = (TextView) contentView.findViewById(R.id.week_1);
			viewholder.week2 = (TextView) contentView.findViewById(R.id.week_2);
			viewholder.week3 = (TextView) contentView.findViewById(R.id.week_3);
			viewholder.week4 = (TextView) contentView.findViewById(R.id.week_4);
			viewholder.week5 = (TextView) contentView.findViewById(R.id.week_5);
			viewholder.week6 = (TextView) contentView.findViewById(R.id.week_6);
			viewholder.week7 = (TextView) contentView.findViewById(R.id.week_7);
			contentView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) contentView.getTag();
		}
		
		viewholder.myPlanTitle.setText(planList.get(pos).getPlanName());
		// Each weekday listener decides from the item's stored week value, not from the view's
		// background. A stored 1 means selected, so a tap paints gray and sends 0; any other value
		// paints blue and sends 1. For example, week1 == 1 leads to SetWeekdayServer(pos, 1, 0).
		viewholder.week1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 1=選取
				if(planList.get(pos).week1 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,1,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,1,1);
				}

				
			}
			});
		
		viewholder.week2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 1=選取
				if(planList.get(pos).week2 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,2,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,2,1);
				}
			}
			});
		
		viewholder.week3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(planList.get(pos).week3 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,3,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,3,1);
				}
			}
			});
		
		viewholder.week4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(planList.get(pos).week4 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,4,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,4,1);
				}
			}
			});
		
		viewholder.week5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(planList.get(pos).week5 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,5,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,5,1);
				}
			}
			});
		
		viewholder.week6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(planList.get(pos).week6 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,6,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,6,1);
				}
			}
			});
		
		viewholder.week7.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(planList.get(pos).week7 == 1){
					arg0.setBackgroundResource(R.drawable.b_plan_gray);
					SetWeekdayServer(pos,7,0);
				}else{
					arg0.setBackgroundResource(R.drawable.b_plan_blue);
					SetWeekdayServer(pos,7,1);
				}
			}
			});
		
		viewholder.delImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openDialog2bt(pos);
			}

			});
		
		// Both branches set a background for every weekday on each bind. Without the gray branch,
		// a recycled row would keep the blue days of the item it showed before.
		if(planList.get(pos).week1 == 1){
			viewholder.week1.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week1.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week2 == 1){
			viewholder.week2.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week2.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week3 == 1){
			viewholder.week3.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week3.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week4 == 1){
			viewholder.week4.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week4.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week5 == 1){
			viewholder.week5.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week5.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week6 == 1){
			viewholder.week6.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week6.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		if(planList.get(pos).week7 == 1){
			viewholder.week7.setBackgroundResource(R.drawable.b_plan_blue);
		}else{
			viewholder.week7.setBackgroundResource(R.drawable.b_plan_gray);
		}
		
		return contentView;
	}
	
	/**
	 * The request runs on a new thread because the HTTP call blocks. The result returns through
	 * handler as what 0 with the reply, or with null when the request failed.
	 */
	private void startConnectServer(final int index){ //取消計劃連接伺服器
		new Thread(){
			public void run(){
				String reply = null;
				try {
					reply = InitThisView(index);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = reply;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The guid is appended straight after the delete base URL with no separator. Any exception
	 * from the HTTP call is caught and returns null, which the handler shows as a network-error
	 * toast.
	 */
	private String InitThisView(int index) throws IOException{ //取消計劃連上伺服器內容
		String urlAPI = GetUrl.GetDelFromMyPlanUrl(); //取消計劃的API Url
		String guid = planList.get(index).getGUID(); // 輸入guid 要刪除的計劃
		urlAPI = urlAPI + guid;
		Log.d("SIMMON", "!@#####################url=" + urlAPI);
		try {
			return HttpTools.getInstance().getJSONArray(urlAPI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the adapter. Message 0
	 * carries the delete reply and message 1 the weekday reply, each in obj; a null obj means the
	 * request failed and the network error is shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if(msg.obj==null){
				Toast.makeText(context, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				return;
			}
			switch(what){
			case 0:
				bindList((String) msg.obj);
				break;
			case 1:
				ResultList((String) msg.obj);
				break;
			}
		};
	};
	
	/**
	 * The reply's "result" is a string that is parsed as an int. For example, {"result":"1"} gives
	 * 1 and triggers a fragment reload that removes the cancelled plan. A result of 0 or any other
	 * number is only logged, and the list stays as it is.
	 */
	private void bindList(String mJsonObject){
		try {
			String result_str = new JSONObject(mJsonObject).getString("result");
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON","!@#####################result=" + result);
			
			if(result == 1){
				myfragment.updateList(); //更新計劃表
			}else if(result == 0){
				Log.d("SIMMON","!@#####################ssss=");
			}else{
				Log.d("SIMMON","!@#####################111=");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The index is captured when the dialog opens, so "yes" deletes the plan that was at that
	 * position. The left button confirms and starts the delete request; the right button only
	 * closes the dialog.
	 */
	public void openDialog2bt(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_self_view,null);
		
		TextView dialogText = (TextView) view.findViewById(R.id.dialog_self_tx);
		dialogText.setText("\u4f60\u662f\u5426\u8981\u53d6\u6d88\u8be5\u8ba1\u5212\uff1f");
		
		Button leftBt = (Button) view.findViewById(R.id.dialog_self_left_bt); 
		leftBt.setText("\u662f");
		leftBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				startConnectServer(index);
			}
			
		});
		
		Button rightBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText("\u5426");
		rightBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
			
		});
		
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Same thread-and-handler pattern as startConnectServer, but it posts what 1 so that the
	 * handler routes the reply to ResultList.
	 */
	private void SetWeekdayServer(final int index,final int week,final int state){ //設定星期面板連接伺服器
		new Thread(){
			public void run(){
				String reply = null;
				try {
					reply = InitSetView(index,week,state);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = reply;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The guid, weekday and state are joined with commas after the base URL. For example, guid g,
	 * week 3 and state 1 give base + "g,3,1".
	 */
	private String InitSetView(int index,int week,int state) throws IOException{ //設定星期面板連上伺服器內容
		String urlAPI = GetUrl.GetSetWeekdayURL(); //設定星期面板API Url
		String guid = planList.get(index).getGUID(); // 輸入guid weekday 輸入state
		urlAPI = urlAPI + guid + "," + week + "," + state;
		Log.d("SIMMON", "!@##!!!!!!!!!!!!!!!!!!############1111#######url=" + urlAPI);
		try {
			return HttpTools.getInstance().getJSONArray(urlAPI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Only a result of 1 reloads the list, which brings the stored weekday value in line with the
	 * color already painted. Any other result leaves the row painted as tapped while the stored
	 * value is unchanged.
	 */
	private void ResultList(String mJsonObject){
		try {
			String result_str = new JSONObject(mJsonObject).getString("result");
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON","!@##!!!!!!!!!!!!!!!!!!###################result=" + result);
			if(result == 1){
				myfragment.updateList(); //更新計劃表
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cached on each row's tag by getView so that the seven weekday views, the title and the
	 * delete image are found once per inflated row.
	 */
	class ViewHolder{
		public ImageView delImage;
		public TextView myPlanTitle;
		public TextView week1;
		public TextView week2;
		public TextView week3;
		public TextView week4;
		public TextView week5;
		public TextView week6;
		public TextView week7;
	}

	
}
