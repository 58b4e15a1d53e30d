/*
 * Shows a user's home screen: today's exercise and diet plans as a tappable list, body weight,
 * target weight and BMI, and a circle that counts up from zero to the amount done against a target
 * total. The plan list is fetched on a plain background thread that stores the raw reply in
 * JSONResult and then posts message 0 to the handler, which parses it and sets the list adapter.
 * On each start, two Volley requests run one after the other, done amount first and target second,
 * and the second reply starts a timer whose ticks post message 1 to step the count. The later
 * steps rely on the views bound in onCreateView, which the fragment lifecycle runs before
 * onActivityCreated and onStart.
 */
package com.telsavan.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.adapter.User_home_project_list_adapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.MyPlanItem;
import com.telsavan.util.UserInfo;
import com.telsavan.view.UserHomeCircleView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeFragment extends Fragment{

	
	private static final String TAG = "UserHomeFragment";
	private ImageView menusImg;
	private ListView projectList;
	private List<MyPlanItem> planlist;
	/**
	 * Raw reply text shared by both background fetches and the handler; each thread writes it
	 * before posting its message, and the handler reads whatever it holds when that message
	 * arrives.
	 */
	private String JSONResult;
	private ImageView homeIcon;
	
	//标签文字
	private TextView doneValueTX,targetTotalTX,
	weight_value,weight_plan_value,BMI_value,
	weight_value1,weight_plan_value1,BMI_value1,
	levelValue,levelValue1;
	private MainActivity activity;
	
	//运动图形
	private UserHomeCircleView userCircleView;
	
	/**
	 * total is the target from the second request, doneValue the amount done from the first, and
	 * startValue the number the animation has reached; both replies turn values at or below zero
	 * into 0.
	 */
	private int total=0,doneValue=0,startValue=0;
	
	
	private Timer timer;
	
	private TimerTask task;
	
	/**
	 * Fetch threads and the timer change no views themselves; they only post these codes: 0 binds
	 * the plan list, 1 steps the count, 2 stores the message counter.
	 */
	Handler handler=new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				// JSONResult stays null when the fetch failed before any reply was stored, and
				// then the list keeps its previous contents.
				if(JSONResult !=null){
					bindList(JSONResult);	
				}
				break;
			
			case 1:
				// Counts up by one per tick until it passes doneValue: with doneValue 3, ticks
				// show 1, 2 and 3 and the fourth tick stops the timer; with doneValue 0 the first
				// tick stops it without touching the views.
				startValue++;
				if(startValue <= doneValue){
					userCircleView.setResultValue(startValue);
					doneValueTX.setText(startValue+"");
				}else{
					stopTimer();
				}
				
				break;	
			case 2:
				bindMsgCounterValue(JSONResult);
				break;
			}
			
		}
	};
	private UserInfo userInfo;
	private Typeface typeface;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d("MQJ", "    onActivityCreated ");
		// The cast requires the host to be MainActivity, whose network check then decides whether
		// the plan list is fetched at all.
		activity=(MainActivity) getActivity();
		
		userInfo = ApplicationController.getInstance().getDataManger().getUserInfo();
		// Runs here rather than in onCreateView because it needs userInfo; the text views it fills
		// are already bound by then.
		UpdateTextView();
		if(activity.isNetworkState()){
			startConnectServer();
		}
		
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d("MQJ", "    onCreateView ");
		View view = inflater.inflate(R.layout.user_home_fragment, container, false);
		
		typeface = ApplicationController.getInstance().getTypeUS101();
		
		projectList =(ListView) view.findViewById(R.id.project_result_list);

	
		homeIcon = (ImageView) view.findViewById(R.id.select_bt);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {				
				Intent intent1 = new Intent(activity, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
				// the task before it is shown.
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
			}
		});
		
		//绑定运动图形区域
		userCircleView=(UserHomeCircleView) view.findViewById(R.id.user_circle_view);
		doneValueTX=(TextView) view.findViewById(R.id.text2);
		targetTotalTX=(TextView) view.findViewById(R.id.text4);
		
		weight_value=(TextView) view.findViewById(R.id.weight_value);
		weight_plan_value=(TextView) view.findViewById(R.id.weight_plan_value);
		BMI_value=(TextView) view.findViewById(R.id.BMI_value);
		
		TextView text1View=(TextView) view.findViewById(R.id.text1);
		TextView text3View=(TextView) view.findViewById(R.id.text3);
		
		
		text1View.setTypeface(typeface);
		text3View.setTypeface(typeface);
		doneValueTX.setTypeface(typeface);
		targetTotalTX.setTypeface(typeface);
		weight_value.setTypeface(typeface);
		weight_plan_value.setTypeface(typeface);
		BMI_value.setTypeface(typeface);
		
		
		weight_value1=(TextView) view.findViewById(R.id.weight_value1);
		weight_plan_value1=(TextView) view.findViewById(R.id.weight_plan_value1);
		BMI_value1=(TextView) view.findViewById(R.id.BMI_value1);
		levelValue=(TextView) view.findViewById(R.id.level_value);
		levelValue1=(TextView) view.findViewById(R.id.level_value1);
		
		weight_value1.setTypeface(typeface);
		weight_plan_value1.setTypeface(typeface);
		BMI_value1.setTypeface(typeface);
		levelValue.setTypeface(typeface);
		levelValue1.setTypeface(typeface);
		
		return view;
	}
	
	
	private void UpdateTextView(){
		
		weight_value.setText(userInfo.getBodyWeight()+"");
		weight_plan_value.setText(userInfo.getTargetWeight()+"");
		BMI_value.setText(ApplicationController.getInstance().getDataManger().getBMIValue()+"");
		
	}

	
	private void UpdateListView(){
		//运动、饮食计划
		User_home_project_list_adapter adapter = new User_home_project_list_adapter(getActivity(),planlist);
		 
		projectList.setAdapter(adapter);		
	 
		//点击任意一项运动、饮食计划 
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3)
            {
            	Intent intent = new Intent(activity, MainNoSlidingMenuActivity.class);					
				
				// position indexes planlist, the same list handed to the adapter, so the extras
				// are the planId and remark of the tapped row.
				intent.putExtra("planId", planlist.get(position).getPlanId());
				intent.putExtra("remark", planlist.get(position).getRemark());
				
    			startActivity(intent);
            	
            }
        });
	}
	
	private void updateCircleView(){
		
		// The total is set on the circle and its label before the animation starts, so every step
		// is counted against this target.
		userCircleView.setTotalValue(total);	
			
		targetTotalTX.setText(total+"");			
		Log.d("MQJ", "########updateCircleView   total="+total);			
			
		updateCircleAnim();
			
	}
	
	private void updateCircleAnim(){
		
        TimerTask task = new TimerTask() {        	
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
 
        // A daemon timer fires after 1 ms and then every 1 ms. Each tick only posts message 1, so
        // the views are changed on the handler's thread. A count still running is stopped first.
        stopTimer();
        timer = new Timer(true);
        timer.schedule(task, 1,1); 
		
	}
	
	/**
	 * Cancels and clears the timer so a later updateCircleAnim builds a fresh one; calling it when
	 * nothing is running does nothing.
	 */
	private void stopTimer(){
		
		
		if (task != null) {
			task.cancel();
			task = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
	}
	
	

	private void startConnectServer(){
		
		// Network I/O runs off the main thread; message 0 is sent whether or not the fetch
		// succeeded, so the handler sees either the new reply or what JSONResult held before.
		new Thread() {
			public void run() {
				
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	private void InitThisView()throws IOException{	
		
		String urlAPI = GetUrl.GetMyPlanWeekday();		
		
		Calendar c = Calendar.getInstance();
		// The weekday follows the GMT+8 clock, not the device's own time zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Monday = 1 ... Sunday = 7
		int weekday = c.get(Calendar.DAY_OF_WEEK)-1;
		if(c.get(Calendar.DAY_OF_WEEK) == 1)
			weekday = 7;

		int userId = ApplicationController.getInstance().getDataManger().getUserId();
		// For user 42 on a Sunday, the request ends in "42,7,1" after the API base.
		String url = urlAPI + userId +","+weekday+","+1;
		
		Log.d("SIMMON", " URL="+url);
		try {

			// Any failure is printed and leaves JSONResult as it was.
			JSONResult = HttpTools.getInstance().getJSONArray(url);

		} catch (Exception e) {
			 
			e.printStackTrace();
		}
	}
	
	
	
	private void bindList(String mJsonObject){
		
		try {	
				 
	            // Each element needs ID, planID, planName, counterDays, planDays and remark; a
	            // missing key or non-array text throws JSONException, which is printed and skips
	            // UpdateListView, so the list keeps its old adapter.
	            final JSONArray datas = new JSONArray(mJsonObject);
	            planlist = new ArrayList<MyPlanItem>();
	            for(int i = 0; i < datas.length(); i++){
	                final MyPlanItem item = new MyPlanItem();
	                item.setGUID(datas.getJSONObject(i).getString("ID"));
	                item.setPlanId(datas.getJSONObject(i).getInt("planID"));
	                item.setPlanName(datas.getJSONObject(i).getString("planName"));
	                item.setCounterDays(datas.getJSONObject(i).getInt("counterDays"));
	                item.setPlanDays(datas.getJSONObject(i).getInt("planDays"));
	                item.setRemark(datas.getJSONObject(i).getString("remark"));
	                planlist.add(item);
	            }
	            
	        	// A new adapter replaces the old one on every successful parse; an empty array
	        	// shows an empty list.
	        	UpdateListView();
	            
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		
	}
	

	
	private void startConnectMsgCounterServer(){
		
		// Follows the same pattern as startConnectServer, but posts message 2 so the handler reads
		// the reply as a counter object.
		new Thread() {
			public void run() {
				
					try {
						InitMsgCounterView();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				
			};
		}.start();
	}
	
	private void InitMsgCounterView()throws IOException{		
		
		String urlAPI = GetUrl.GetMsgCounterUrl();	

		int userId = ApplicationController.getInstance().getDataManger().getUserId();
		String url = urlAPI + userId;
		
		try {

			JSONResult = HttpTools.getInstance().getJSONArray(url);

		} catch (Exception e) {
			 
			e.printStackTrace();
		}
	}
	
	
	
	private void bindMsgCounterValue(String mJsonObject){
		
		try {	
				 
				// Expects an object whose "result" field holds a whole number as text; for example
				// {"result":"5"} stores 5 as the message counter.
				JSONObject obj = new JSONObject(mJsonObject);
				String result_str = obj.getString("result");
				int result = Integer.valueOf(result_str);
				Log.d("SIMMON", " result ="+result);
				ApplicationController.getInstance().getDataManger().setMsgCounter(result);
	            
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		
	}
	
	private void GetTotalValueToConnServer(){
		
		String urlAPI = GetUrl.GetTotalValue();	
		int userId = ApplicationController.getInstance().getDataManger().getUserId();
		String url = urlAPI + userId;
		Log.d("SIMMON", "  url="+url);
		// The reply goes to LocalResponse, which chains the target request; errors reach only
		// ResponseError's log, so a failure here leaves the circle as it was.
		HttpTools.getInstance().getJSONByVolley(url, new LocalResponse(), new ResponseError());
	}
	
	private void GetTargetValueToConnServer(){
		
		String urlAPI = GetUrl.GetTargetTotalValue();	
		int userId = ApplicationController.getInstance().getDataManger().getUserId();
		String url = urlAPI + userId;
		Log.d("SIMMON", "  url="+url);
		HttpTools.getInstance().getJSONByVolley(url, new LocalResponse2(), new ResponseError());
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		// The analytics page end and start calls are paired by the same page name in onPause and
		// onResume.
		MobclickAgent.onPageEnd("主页");
	}

	@Override
	public void onResume() {
		super.onResume();
		  MobclickAgent.onPageStart("主页");
	}
	
	@Override
	public void onStart() {
		Log.d("MQJ", "    onStart ");
		// Resetting startValue makes the count replay from zero each time the fragment starts; the
		// totals are then fetched again.
		startValue=0;
		GetTotalValueToConnServer();
		super.onStart();
		
	}

	@Override
	public void onStop() {
		Log.d("MQJ", "    onStop ");
		super.onStop();
	}

	/**
	 * Handles the done-amount reply; the target is requested only after this reply parses, so the
	 * two requests never overlap.
	 */
	class LocalResponse implements Response.Listener<JSONObject>{

		public void onResponse(JSONObject mJsonObject) {
			int totalValue;
			try {
				totalValue = mJsonObject.getInt("result");
				Log.d("MQJ", "######userId="+totalValue);
				if(totalValue > 0){
					doneValue =  totalValue;
				}else{
					doneValue = 0;					
				}
				GetTargetValueToConnServer();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}		
	}
	
	/**
	 * Handles the target reply and, as the last link of the chain, starts the count animation
	 * toward the doneValue set by LocalResponse.
	 */
	class LocalResponse2 implements Response.Listener<JSONObject>{

		public void onResponse(JSONObject mJsonObject) {
			int totalValue;
			try {
				totalValue = mJsonObject.getInt("result");
				Log.d("MQJ", "######userId="+totalValue);
				if(totalValue > 0){
					total =  totalValue;
				}else{
					total = 0;					
				}
				updateCircleView();	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}		
	}

	/**
	 * Shared by both Volley requests; it only logs, so the chain stops at whichever request
	 * failed.
	 */
	class ResponseError implements Response.ErrorListener{

		public void onErrorResponse(VolleyError arg0) {
			Log.d("SIMMON", "######arg0="+arg0);
		}	
	}
	
}
