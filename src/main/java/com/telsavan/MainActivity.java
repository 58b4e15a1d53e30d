/*
 * Main screen, with a left sliding menu and a bottom tab bar of four fragments. onCreate starts a
 * background request for the message count, builds the SlidingMenuFragment and the tabs, and jumps
 * straight to QuestionTrainerActivity when the launching intent carries "chat". Detail screens are
 * pushed into contain_frame while main_frame and the msg_counter badge are hidden, and both are
 * restored once the back stack empties. The count travels from the worker thread through the
 * JSONResult field and a Handler message into the data manager. updateMsgCounter redraws the badge
 * from the data manager whenever the visible state may have changed.
 */
package com.telsavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.community.CommMainActivity;
import com.telsavan.fragment.HealthClassFragment;
import com.telsavan.fragment.HealthProjectFragment;
import com.telsavan.fragment.SlidingMenuFragment;
import com.telsavan.fragment.UserHomeFragment;
import com.telsavan.fragment.VipHomeFragment;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.view.SubHeaderView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements SubHeaderView.SubHeaderViewFragmentManager {

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private SlidingMenuFragment menuFragment;
	/**
	 * The main_frame view. Its visibility records whether the tab screen is showing (VISIBLE) or a
	 * pushed fragment covers it (INVISIBLE), and updateMsgCounter reads it.
	 */
	private View view;
	private Context mContext;
	private AlertDialog dialog;
	/**
	 * Raw reply of the message-count request. The worker thread writes it and the handler reads it
	 * after message 2; it stays null if the request failed.
	 */
	private String JSONResult;
	private final String mPageName = "TelsaVan";
	private FragmentTabHost mTabHost;  
    private LayoutInflater layoutInflater;  
    private TextView msg_counter;
    /**
     * These three arrays run in parallel, indexed by tab position. InitFragmentMenus loops over
     * fragmentArray.length, so the other two must be at least as long.
     */
    private Class fragmentArray[] = {VipHomeFragment.class,HealthClassFragment.class,HealthProjectFragment.class,UserHomeFragment.class};  
    private int mImageViewArray[] = {R.drawable.tab_home_btn,R.drawable.tab_class_btn,R.drawable.tab_project_btn,R.drawable.tab_question_btn};  
    private String mTextviewArray[] = {"tab_home", "tab_class", "tab_project", "tab_queston"};  
    /**
     * Last tab the user actually stayed on. Tabs 0 and 3 launch other activities instead and never
     * update it.
     */
    private int mCurrTabIndex=0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		view = findViewById(R.id.main_frame);
		msg_counter=(TextView)findViewById(R.id.main_msg_counter);
		
		// Runs on a new thread, so the count arrives later through the handler; in the meantime
		// onResume's updateMsgCounter shows whatever value the data manager already holds.
		startConnectMsgCounterServer();
		InitSlidingMenu(savedInstanceState);
		InitFragmentMenus();
		
		mContext = this;
		
		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig( this );
		
		String valueIntent = this.getIntent().getStringExtra("Chat");

		Log.d("SIMMON", "valueIntent=" + valueIntent);
		// The constant comes first, so a missing extra (null) simply fails the comparison.
		if("chat".equals(valueIntent))
		{
			Intent intent = new Intent(this,QuestionTrainerActivity.class);
			this.startActivity(intent);
		}
		
		// The result is ignored; the call is made only for its offline dialog.
		this.isNetworkState();
	}
	
	//检测网络，无网络时弹出提示对话框
	public boolean isNetworkState(){
		boolean isnetwork = true;
		if(!ApplicationController.getInstance().isNetworkConnected(this)){
			this.openDialog(this.getResources().getString(R.string.network_state_error), this.getResources().getString(R.string.network_state_bt));
			isnetwork = false;
		}
		return isnetwork;
	}
	
	private void InitSlidingMenu(Bundle savedInstanceState){
		menuFragment = new SlidingMenuFragment();
		// setBehindContentView must supply the menu_frame container before the transaction below
		// can place the menu fragment in it.
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch lets a swipe anywhere open the menu. replaceFragmentNotShowSlidingMenu
		// sets this to NONE, and switchContentback restores it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	private void InitFragmentMenus(){
		mTabHost=(FragmentTabHost)findViewById(android.R.id.tabhost);  
        // setup must run before any addTab; it binds tab content to the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  
        int count = fragmentArray.length;     
        for(int i = 0; i < count; i++){      
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));  
            mTabHost.addTab(tabSpec, fragmentArray[i], null);  
        }
        // Tab 3 is selected before the change listener is attached, so starting on it cannot fire
        // onTabChanged or launch QuestionTrainerActivity.
        mTabHost.setCurrentTab(3);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
					// Tabs 3 and 0 act as launchers for other activities; only tabs 1 and 2 record
					// mCurrTabIndex.
					if(tabId.equals(mTextviewArray[3])){
						Intent intent = new Intent(MainActivity.this,QuestionTrainerActivity.class);
						MainActivity.this.startActivity(intent);
					}else if(tabId.equals(mTextviewArray[0])){
						Intent intent = new Intent(MainActivity.this,CommMainActivity.class);
						MainActivity.this.startActivity(intent);
					}else{
						mCurrTabIndex=mTabHost.getCurrentTab();
					}

			}
        	
        });
	}
	
	//更新问题信息数量
	public void updateMsgCounter(){
		int count=ApplicationController.getInstance().getDataManger().getMsgCounter();
		Log.d("MQJ", " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!count = "+count);
		// The badge shows only over the tab screen. For example, a count of 3 with main_frame
		// visible shows "3", while the same count under a pushed fragment, or a count of 0, hides
		// it.
		if(count>0 && view.getVisibility()==View.VISIBLE)
		{
			msg_counter.setVisibility(View.VISIBLE);
			msg_counter.setText(String.valueOf(count));
		}else{
			msg_counter.setVisibility(View.INVISIBLE);
		}
	}
	
	private View getTabItemView(int index){  
        layoutInflater = LayoutInflater.from(this);  
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);  
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);  
        imageView.setImageResource(mImageViewArray[index]);
        // On tabs 3 and 0, the icon's own click listener starts the activity directly when the
        // icon is tapped, the same targets onTabChanged uses for those tabs.
        if(index==3){
        	imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,QuestionTrainerActivity.class);
					MainActivity.this.startActivity(intent);
				}
        		
        	});
        }
        if(index==0){
        	imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,CommMainActivity.class);
					MainActivity.this.startActivity(intent);
				}
        		
        	});
        }
        return view;
    }
	
	public void switchContentback() {
		// With exactly one entry, the pop below returns to the tab screen, so main_frame is made
		// visible first; updateMsgCounter then sees it visible and can show the badge.
		if(this.getSupportFragmentManager().getBackStackEntryCount()==1)
			view.setVisibility(View.VISIBLE);
		this.updateMsgCounter();
		// popBackStack is asynchronous, which is why the entry count is checked before this call
		// rather than after it.
		this.getSupportFragmentManager().popBackStack();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void replaceFragment(Fragment fragment) {
		// Hides the badge and main_frame because the pushed fragment covers the tab screen;
		// switchContentback restores them when the last entry is popped.
		msg_counter.setVisibility(View.INVISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contain_frame, fragment)
				.addToBackStack(null)
				.commit();
		view.setVisibility(View.INVISIBLE);
		// Closes the sliding menu if it was open, so the new fragment is in view at once.
		getSlidingMenu().showContent();
	}
	
	public void replaceFragmentNotShowSlidingMenu(Fragment fragment) {
		msg_counter.setVisibility(View.INVISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contain_frame, fragment)
				.addToBackStack(null)
				.commit();
		view.setVisibility(View.INVISIBLE);
		// Disables swipe-to-open on this screen; switchContentback sets full-screen touch again on
		// the way back.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	/**
	 * Replaces without a back-stack entry, so back cannot return from this fragment by itself;
	 * with an otherwise empty stack, the press goes to the exit check.
	 */
	public void replaceFragmentNotAddToStatck(Fragment fragment) {
		msg_counter.setVisibility(View.INVISIBLE);
		view.setVisibility(View.INVISIBLE);
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = 
	            fragmentManager.beginTransaction();
	    fragmentTransaction.replace(R.id.contain_frame, fragment);
	    fragmentTransaction.commit();
	    getSlidingMenu().showContent();
	}

	@Override
	public void onBackPressed() {
		this.updateMsgCounter();
		FragmentManager fm = this.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// A non-empty back stack means a pushed screen is showing, so back returns from it instead
		// of counting toward exit.
		if(count > 0){
			this.switchContentback();
		}else{
			// Double press to exit. A press more than 2000 ms after the last toast shows the toast
			// again and restarts the window; a press 1500 ms after it falls through to the default
			// back handling.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void backToHome() {
		this.updateMsgCounter();
		onBackPressed();
	}
	
	public void switchpopBackStack() {
		this.updateMsgCounter();
		this.getSupportFragmentManager().popBackStack();
	}
	
	public void openDialog(String result,String button){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater lay = LayoutInflater.from(this);
		View dialog_view = lay.inflate(R.layout.dialog_self_viewbt, null);
		
	    TextView dialog_bt=(TextView)dialog_view.findViewById(R.id.dialog_self_tx); 
	    dialog_bt.setText(result);
	    
	    Button dialog_self_bt=(Button)dialog_view.findViewById(R.id.dialog_self_bt);
	    dialog_self_bt.setText(button);
	    
	    // The listener closes this local instance, so a later openDialog that reassigns the field
	    // does not change which dialog this button cancels.
	    final AlertDialog own = builder.setView(dialog_view).create();
	    //调用自己的确定按钮
	    dialog_self_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				own.cancel();
			}
	    	
	    });
		
		
		dialog=own;
		dialog.show();
	}
	@Override
	  public void onResume() {
	    super.onResume();
	    this.updateMsgCounter();
	    // mContext is set in onCreate, which always runs before onResume.
	    MobclickAgent.onResume(mContext);
	  }
	@Override
	  public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(mContext);
	  }
	//获取手机信息
	public static String getDeviceInfo(Context context){ 
		 
		// Returns null when any step fails.
		String info = null;
		try{
			
	        JSONObject json =new JSONObject();
	        
	        TelephonyManager tm = (TelephonyManager) context
	                  .getSystemService(Context.TELEPHONY_SERVICE);
	        String device_id = tm.getDeviceId();
	 
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	 
	        String mac = wifi.getConnectionInfo().getMacAddress();
	        
	        json.put("mac", mac);
	 
	        // device_id falls back to the Wi-Fi MAC address and then to
	        // Settings.Secure.ANDROID_ID; these fallbacks change only device_id, and the "mac" key
	        // keeps the MAC as read.
	        if( TextUtils.isEmpty(device_id) ){
	            device_id = mac;
	        }
	        if( TextUtils.isEmpty(device_id) ){
	            device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	        }
	 
	        json.put("device_id", device_id);
	  
	        // The result is a JSON object with keys "mac" and "device_id".
	        info = json.toString();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}

        return info;
   }
	
	public void openSlidingMenu(){
	    getSlidingMenu().showMenu();
	}
	public void UpdateFaceImage(Drawable drawable) {
		// Forwards to the menu fragment created in InitSlidingMenu, so it works only after
		// onCreate has run.
		menuFragment.UpdateUserFaceImageLocal(drawable);
	}
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity
	 * (the main thread). handleMessage runs there, where touching views is allowed.
	 */
	Handler handler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);  
	        switch (msg.what) { 
	        case 2:
	        	// JSONResult is null when the request threw; the badge then keeps the data
	        	// manager's old value.
	        	if (JSONResult != null) {
					bindMsgCounterValue(JSONResult);
				}
	        	break;
	        }
	    }  
	};
	private void startConnectMsgCounterServer(){
		new Thread()
	    {
	        public void run() {
	        	try {
	        		Log.d("SIMMON"," startConnectMsgCounterServer ");
	        		InitMsgCounterView();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	
	            // Message 2 is sent even after an IOException, so the handler has to tolerate a
	            // null JSONResult.
	            Message message=new Message();  
	            message.what = 2;
	            handler.sendMessage(message);
	        };
	    }.start();
	}
	private void InitMsgCounterView() throws IOException{
    	String urlAPI = GetUrl.GetMsgCounterUrl();
    			
    	int userId=ApplicationController.getInstance().getDataManger().getUserId();
    	
    	// The user id is appended directly to the base from GetUrl, so user 42 adds "42" at the
    	// very end of the URL.
    	String url = urlAPI +userId;
    	
    	Log.d("SIMMON", " !!!!!!!!!!!!!!!!!!url = "+url);
		try {
			JSONResult = HttpTools.getInstance().getJSONArray(url);
			Log.d("SIMMON", " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!JSONResult = "+JSONResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void bindMsgCounterValue(String mJsonObject) {

		JSONObject json;
		try {
			json = new JSONObject(mJsonObject);
			// The reply is read as an object whose "result" field holds the count as a string or
			// number; {"result":"5"} stores 5 and redraws the badge.
			String result_str = json.getString("result");
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON", " result ="+result);
			ApplicationController.getInstance().getDataManger().setMsgCounter(result);
			updateMsgCounter();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
