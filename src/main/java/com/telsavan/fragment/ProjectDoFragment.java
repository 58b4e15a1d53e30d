/*
 * Runs one exercise of a plan as a guided, timed workout. It fetches the item's details on a
 * worker thread, fills the screen and looping video from them, and starts on its own when
 * constructed with the auto flag. The play button first asks the server whether the plan is in the
 * user's plan, offering to add it if not; only a positive reply starts the session. A one-second
 * Timer drives a five-step countdown, then counts reps (one per two ticks) or seconds across the
 * groups. After the last group it records the item, runs a 60-second rest, then swaps in a
 * fragment for the next list item or goes home. Worker threads and timer tasks only post messages;
 * all view changes happen in the two handlers.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.videoplayer.VideoView;
import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.http.AddUserRecordOnly;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanItem;
import com.telsavan.util.PlaySoundPool;
import com.telsavan.util.ProjectDescrip;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both panel listeners are implemented here, and the hint and settings panels share the
 * plan_hint_fragment container, so whichever was shown last calls back.
 */
@SuppressLint("ValidFragment")
public class ProjectDoFragment  extends Fragment  implements PlanDoHintFragment.PlanDoHintFragmentOKonClickListener,PlanDoSettingsFragment.PlanDoSettingFragmentOKonClickListener {
	private static final String TAG = "ProjectDoFragment";
	private MainNoSlidingMenuActivity activity;
	private View view;
	private ProjectDescrip projectDescrip;
	  private VideoView videoview;
	  private TextView videoPlayStr; 
	  private boolean isPaused = false;  
	  private View videoLayout;
	  private TextView titleTx,title2Tx,pointTx,effectTx,breatheTx,caleTx;
	  private TextView plan_project_do_num,plan_project_do_num2;
	  private TextView plan_project_do_num2_unit,plan_project_do_num_unit;
	  private TextView plan_project_do_num12,plan_project_do_num22;
	  private TextView plan_project_do_num2_unit2,plan_project_do_num_unit2;
	  private View notes_layout;
	  private View rest_layout;
	  private Timer timer1;
	  private Timer timer2;
	  private TimerTask task1;
	  private TimerTask task2;
	  private  String JSONResult;
	  /**
	   * Period and first delay, in milliseconds, of both timers: one tick per second.
	   */
	  private long TimerNuit = 1000;
	  private ImageView  playBt;
	  private TextView doTimerTx;
	private ImageView settingsBt;
	  
	private View countdown_layout;
	private TextView countNumTx;
	/**
	 * Next countdown number to show; startSports writes "5" itself, so the ticks show 4, 3, 2, 1,
	 * 0.
	 */
	private int timerVaule = 4;
	/**
	 * True until the countdown's final tick; the tick task reads it to post message 0 (countdown)
	 * or 1 (counting).
	 */
	private boolean countentdown = true;
	/**
	 * Ticks counted since the countdown ended; pausing does not reset it, and it drives the mm:ss
	 * display.
	 */
	private int Count = 0;
	/**
	 * Reps or seconds done in the current group, set back to 0 when a group ends.
	 */
	private int doCount = 0;
	/**
	 * Seconds of rest left; it is 60 again after each startNextDO.
	 */
	private int restCount = 60;
	private TextView doCountNumTx,doZuNumTx;
	/**
	 * True while the countdown or counting is running; startSports toggles it.
	 */
	private boolean playstate = false;
	/**
	 * Auto-start flag from the constructor, acted on once the details are bound.
	 */
	private boolean startplay = false;
	private int doTotalNum = 0;
	private int doTotalZuNum = 0;
	private int doZuCount = 1;
	private static final String UNIT = "分钟";
	private boolean doTotalUnitMIN = false;
	
	private View hintFragment;
	private boolean isDisplayHint = false;
	private AlertDialog dialog;
	
	private PlaySoundPool playSoundPool;
	/**
	 * Stays -1 until background sound is first started, so stopDoTimer skips the stop before then.
	 */
	private int planStreamId = -1;
	private int restStreamId;


	private TextView norestTx;
	private TextView contentTx;
	private TextView timerTx;
	private int time;
	private int index;
	private List<PlanItem> planList;
	private PlanItem planItem;
	private int planId;
	
	

	/**
	 * index must be valid for planList, because the item is taken from it at once.
	 */
	@SuppressLint("ValidFragment")
	public ProjectDoFragment(int planId, List<PlanItem> planList, int index ,boolean state){
		this.startplay = state;
		this.index = index;
		this.planList = planList;
		this.planItem = planList.get(index);
		this.planId = planId;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every view is looked up through the activity, so these ids must be in the activity's
		// current hierarchy.
		activity = (MainNoSlidingMenuActivity) getActivity();
		projectDescrip = new ProjectDescrip();
		videoview = (VideoView) activity.findViewById(R.id.vedioview2);
		videoLayout = activity.findViewById(R.id.videoLayout);
		videoPlayStr = (TextView) activity.findViewById(R.id.videoText);
		
		titleTx =(TextView) activity.findViewById(R.id.plan_project_title);
		titleTx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				notes_layout.setVisibility(View.VISIBLE);
				
			}


		});
		title2Tx =(TextView) activity.findViewById(R.id.plan_project_title2);
		pointTx =(TextView) activity.findViewById(R.id.plan_project_descrip);
		effectTx =(TextView) activity.findViewById(R.id.plan_project_target);
		breatheTx =(TextView) activity.findViewById(R.id.plan_project_remark);
		caleTx = (TextView) activity.findViewById(R.id.plan_project_aim);
		plan_project_do_num = (TextView) activity.findViewById(R.id.plan_project_do_num);
		plan_project_do_num_unit = (TextView) activity.findViewById(R.id.plan_project_do_unit);
		plan_project_do_num2 = (TextView) activity.findViewById(R.id.plan_project_do_num2);
		plan_project_do_num2_unit = (TextView) activity.findViewById(R.id.plan_project_do_num2_unit);
		plan_project_do_num12 = (TextView) activity.findViewById(R.id.plan_project_do_num12);
		plan_project_do_num_unit2 = (TextView) activity.findViewById(R.id.plan_project_do_unit2);
		plan_project_do_num22 = (TextView) activity.findViewById(R.id.plan_project_do_num22);
		plan_project_do_num2_unit2 = (TextView) activity.findViewById(R.id.plan_project_do_num2_unit2);
		notes_layout = activity.findViewById(R.id.plan_project_note_layout);
		// The notes panel starts hidden; tapping the title shows it and tapping the panel hides it
		// again.
		notes_layout.setVisibility(View.INVISIBLE);
		notes_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				notes_layout.setVisibility(View.INVISIBLE);
				
			}
		});
		ImageView bt_back = (ImageView) activity.findViewById(R.id.sub_bottom_project_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Stops the counting timer and resets the countdown before the fragment is
				// removed.
				initDoTimer();
				// Players after the first are not on the back stack, so going back would leave one over the list.
				activity.getSupportFragmentManager().beginTransaction().remove(ProjectDoFragment.this).commit();
				activity.backToHome();
				
			}
		
		});
		
		
		countdown_layout = activity.findViewById(R.id.plan_project_countdown_layout);
		countdown_layout.setVisibility(View.INVISIBLE);
		playSoundPool = new PlaySoundPool(activity);
		 // The ids given to loadSfx are the ids play uses later: 1 and 2 are countdown beeps, 0
		 // sounds on each count, 3 is the rest sound and 4 is kick; 3 and 4 are also the
		 // background choices.
		 playSoundPool.loadSfx(R.raw.counter1, 1);
		 playSoundPool.loadSfx(R.raw.counter2, 2);
		 playSoundPool.loadSfx(R.raw.counter, 0);
		 playSoundPool.loadSfx(R.raw.rest, 3);
		 playSoundPool.loadSfx(R.raw.kick, 4);
		 playBt = (ImageView) activity.findViewById(R.id.sub_bottom_project_play);
		 playBt.setOnClickListener(new View.OnClickListener() {
			 @Override
			public  void onClick(View arg0) {
				 // With no network a tap does nothing; otherwise startSports runs only from the
				 // server's reply, in handler case 1 or 2.
				 if(activity.isNetworkState()){
					 HasInMyPlanConnectServer();
				 }
				
		        	 
			}
		 });
		 
		 settingsBt = (ImageView) activity.findViewById(R.id.sub_bottom_project_settings);
		 settingsBt.setOnClickListener(new View.OnClickListener() {
			 @Override
			public  void onClick(View arg0) {
				 // A running session is paused first, since startSports toggles; closing settings
				 // does not resume it.
				 if(playstate){
					 startSports();
				 }
				 showSettingsFragment();
				
			}
		 });
		 
		 countNumTx = (TextView) activity.findViewById(R.id.countdown_text);
		 doTimerTx = (TextView) activity.findViewById(R.id.plan_project_do_num2_time);
		 doCountNumTx = (TextView) activity.findViewById(R.id.project_do_count);
		 doZuNumTx = (TextView) activity.findViewById(R.id.project_zu_count);
		 rest_layout = activity.findViewById(R.id.plan_project_rest_layout);
		 rest_layout.setVisibility(View.INVISIBLE);
		 norestTx =  (TextView) activity.findViewById(R.id.no_rest_bt);
		 norestTx.setOnClickListener(new View.OnClickListener() {
			 @Override
			public  void onClick(View arg0) {
				 rest_layout.setVisibility(View.INVISIBLE);
				 startNextDO();
				 
			 }
		 });
		 contentTx =  (TextView) activity.findViewById(R.id.rest_descrip_text);
		 timerTx =  (TextView) activity.findViewById(R.id.rest_time_text);
	
		 hintFragment = activity.findViewById(R.id.plan_hint_fragment);
		 // The hint appears while the stored flag is true; onClickOk clears that flag, so after
		 // one confirmation it is not shown again.
		 isDisplayHint = ApplicationController.getInstance().getDataManger().getHintPlanDoState();
		 if(isDisplayHint){
			 showHintFragment();
		 }else{
			 onClickOk();
		 }
		 
		 // Details load only after every view is wired, because bindList writes into them.
		 startConnectServer();
	}
	
	
	private void updateLayoutView() {
		updateVideo();
		titleTx.setText(projectDescrip.getName());
		title2Tx.setText(projectDescrip.getName());
		pointTx.setText(projectDescrip.getpoint());
		effectTx.setText(projectDescrip.getEffect());
		breatheTx.setText(projectDescrip.getbreathe());
		
		// The plan item sets the targets; its unit text picks between counting seconds and
		// counting reps.
		int num = planItem.gettheNumber();
		doTotalNum = num ;
		int group = planItem.gettheGroup();
		doTotalZuNum = group ;
		String unit = planItem.gettheUnit();
		
		Log.d("SIMMON", "  @@@@@@@@@@@unit="+unit);
		// Only an exact match with UNIT selects minute mode; any other unit counts reps.
		if(unit.equals(UNIT)){
			doTotalUnitMIN = true;
			// Minutes become seconds here so startDoTimer can count one per tick. For example, 2
			// minutes gives doTotalNum 120; in 2 groups time is 240.
			doTotalNum = doTotalNum * 60;
			time = doTotalZuNum<=1 ? doTotalNum : doTotalNum * doTotalZuNum;
		}else{
			doTotalUnitMIN = false;
			if(doTotalZuNum<=1){
				// Reps take two ticks each, so the planned seconds are reps times 2. For example,
				// 15 reps in 3 groups gives time 90.
				time = doTotalNum * 2;
			}else{
				time = doTotalNum * doTotalZuNum *2;
			}
		}
		
		// Calories use the item's number as given, not the seconds from minute mode, and are
		// multiplied by the group count only when it is above 0. For example, cal 0.25 with 2
		// minutes in 3 groups gives 0.25 × 2 × 3 = 1.50.
		Double kaValue = projectDescrip.getcal()*num ;

		// A group count of 0 or less hides all four group views.
		if(group>0){
			String groupStr = "X"+group;
			plan_project_do_num2.setText(groupStr);
			plan_project_do_num2_unit.setText(" 组");
			plan_project_do_num2_unit.setVisibility(View.VISIBLE);
			plan_project_do_num2.setVisibility(View.VISIBLE);
			
			plan_project_do_num22.setText(groupStr);
			plan_project_do_num2_unit2.setText(" 组");
			plan_project_do_num2_unit2.setVisibility(View.VISIBLE);
			plan_project_do_num22.setVisibility(View.VISIBLE);
			kaValue = kaValue * group;
		}else{
			plan_project_do_num2.setVisibility(View.INVISIBLE);
			plan_project_do_num2_unit.setVisibility(View.INVISIBLE);
			plan_project_do_num22.setVisibility(View.INVISIBLE);
			plan_project_do_num2_unit2.setVisibility(View.INVISIBLE);
		}
		plan_project_do_num.setText(num+"");
		plan_project_do_num_unit.setText(unit);
		plan_project_do_num12.setText(num+"");
		plan_project_do_num_unit2.setText(unit);
		// "0.00" keeps two decimals and the leading zero, so 0.5 shows as "0.50".
		DecimalFormat df = new  DecimalFormat("0.00");
		String value = df.format(kaValue);
		caleTx.setText("(共消耗"+value+"卡路里的热量)");
		
	
		titleTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		title2Tx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		pointTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		effectTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		breatheTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num2.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num2_unit.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num_unit.setTypeface(ApplicationController.getInstance().getTypeUS101());
		caleTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		
		// time 90 splits into 1 and 30 and shows "1分30秒,"; time 45 has min 0 and shows "45秒,".
		int min = time / 60;
		int senc = time % 60;
		String minStr ;
		if(min==0){
			minStr = time +"秒,";
		}else{
			minStr = min +"分"+senc+"秒,";
		}
		
		// The rest text uses the planned time and calories worked out here, not the ticks actually
		// counted.
		contentTx.setText("在上个环节里运动了"+minStr+"消耗卡路里"+value+"卡.休息一下.");
		// Auto-start waits until the targets above are set, so the first counting tick sees them.
		if(startplay){
			startSports();
		}
		
	  }
	
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.project_do_fragment, container, false);
		
		return view;
	}
	
	
	private void startConnectServer() {

		// Network work runs off the main thread; the result comes back through handler case 0.
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent even when the request failed; case 0 checks JSONResult for null itself.
				handler.sendEmptyMessage(0);

			}

		}.start();
	}
	
	private  void InitThisView() throws IOException {
		String urlAPI =  GetUrl.GetInfo();
		// Details are fetched by the item's fitID, not by the plan id.
		int fitId = planItem.getfitID();
		// The id is appended straight onto the base URL.
		final String APIurl =  urlAPI + fitId;
		
		try {
			// On failure JSONResult keeps its old value, null on a first load, so case 0 binds
			// nothing and the screen keeps its placeholders.
			JSONResult = HttpTools.getInstance().getJSONArray(APIurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		

	}
	
	/**
	 * msg.what tells which request finished: 0 is exercise details, written to JSONResult; 1 is
	 * plan membership and 2 is add-to-plan, whose replies come in msg.obj, null when they failed.
	 */
	private  Handler handler = new Handler() {
		// Built with no-argument Handler constructors, which bind to the looper of the thread
		// creating the fragment; messages from worker threads are handled there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (JSONResult != null) {
					bindList(JSONResult);
				}
				break;
			case 1:
				if (msg.obj != null) {
					bindHasInMyPlanData((String) msg.obj);
				} else {
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (msg.obj != null) {
					ResultAddToMyPlan((String) msg.obj);
				} else {
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private void bindList(String mJsonObject){
		Log.d("SIMMON", "##########mJsonObject="+mJsonObject);
	    try { 
		    // getString and getDouble throw JSONException if a key is missing or cannot be
		    // converted; then updateLayoutView is skipped, so no video, targets or auto-start.
		    JSONObject datas = new JSONObject(mJsonObject);
		    projectDescrip.setbreathe(datas.getString("breathe"));
		    projectDescrip.setEffect(datas.getString("effect"));
		    projectDescrip.settheUnit(datas.getString("theUnit"));
		    projectDescrip.setpoint(datas.getString("point"));
		    projectDescrip.setPlace(datas.getString("place"));
		    projectDescrip.setcal(datas.getDouble("cal"));
		    projectDescrip.setName(datas.getString("name"));
		    // mediaFile must be set before updateLayoutView, because updateVideo builds the video
		    // URL from it.
		    projectDescrip.setmediaFile(datas.getString("mediaFile"));
		    
		    updateLayoutView();
		   
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}
	
	 @Override
	    public void onPause() {
	        super.onPause();
	        // The page name matches the one started in onResume, so the two calls pair up.
	        MobclickAgent.onPageEnd("jianshen fangan xiangqing"); 
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	       
	        MobclickAgent.onPageStart("jianshen fangan xiangqing"); 
	    }
	   
	 
	 private void updateVideo(){
		 
			// The wait text stays until onPrepared hides it, or onError replaces it with the
			// no-introduction text.
			videoPlayStr.setVisibility(View.VISIBLE);
			videoPlayStr.setText("请稍等...");
			
			
			
		    String urlStr = GetUrl.getProjectVideoUrl()+ projectDescrip.getmediaFile();
		    Log.d("SIMMON", "URLstr = "+urlStr);
	        final Uri url = Uri.parse(urlStr);
	        
	        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					videoPlayStr.setVisibility(View.VISIBLE);
					videoPlayStr.setText("暂无介绍");
					return false;
				}
			});
	        videoview.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
	      	  // Playback restarts after any seek completes.
	      	  public void onSeekComplete(MediaPlayer mp) {
	              	videoview.start();
	              }
	          });
	        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					videoview.start();
					videoPlayStr.setVisibility(View.INVISIBLE);
				}
			});
	         videoview.setVideoSizeChangeLinstener(new VideoView.VideoSizeChangeLinstener() {
				
				@Override
				public void doVideoThings() {
					
				}
			});
	        // Loop the video by reloading it when playback ends
	        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					videoview.stopPlayback(); 
					videoview.setVideoURI(url);
					
				}
			});
	        // Stopping first ends whatever the view was already playing before the new URI is
	        // loaded.
	        if (url != null){
	        	videoview.stopPlayback(); 
	        	videoview.setVideoURI(url);
	      }
	        
	}
	 
	 /**
	  * Called on each tick while countentdown is true. Ticks one to five show 4 to 0: the first
	  * four play beep 1, the one showing 0 plays beep 2. The sixth tick finds -1, hides the
	  * overlay and clears countentdown; it writes "-1" only to the hidden view. The seventh tick
	  * is the first count.
	  */
	 private  void setCountdownValue() {
			String countText = String.valueOf(timerVaule);		
			if (timerVaule > 0) {
				 countText = String.valueOf(timerVaule);
				playSoundPool.play(1,0);
				timerVaule--;
			}else if(timerVaule ==0){	
				countText = String.valueOf(timerVaule);
				playSoundPool.play(2,0);
				timerVaule--;
				
			} else{
				countdown_layout.setVisibility(View.INVISIBLE);
				countentdown = false;
				
				
			}
			countNumTx.setText(countText);
		}
	 
	
		 
	 
	 private void starTimer() {
		 
		 // Mute and music settings are read on every start, so a change in settings takes effect
		 // on the next resume.
		 boolean muteState = ApplicationController.getInstance().getDataManger().getPlanSttingMuteState();
		 int musicItem = ApplicationController.getInstance().getDataManger().getPlanSttingMusicState();
		 Log.d("SIMMON", "    musicItem="+musicItem);
		 Log.d("SIMMON", "    muteState="+muteState);
		 if(!muteState){
			 if(musicItem==1){
				 // Passes a loop argument of -1; musicItem 1 picks sound 3 and any other value
				 // picks sound 4.
				 planStreamId = playSoundPool.play(3, -1);
			 }else {
				 planStreamId = playSoundPool.play(4, -1);
			 }
			
		 }
		
		 
			if (timer1 == null) {
				// A daemon timer, so its thread does not keep the process alive.
				timer1 = new Timer(true);
			}
			if (task1 == null) {
				// Because the task checks countentdown on each run, the same schedule moves from
				// countdown to counting without being rebuilt.
				task1 = new TimerTask() {
					public void run() {
						Message msg = new Message();
						if(countentdown){
							msg.what = 0;					
						}else{
							msg.what = 1;	
							Log.d("SIMMON", "  starTimer  1 ");
						}
						handlerTimer.sendMessage(msg);

					}
				};

			}
			// stopDoTimer nulls both fields, so each start builds a fresh Timer and task; a
			// cancelled Timer or TimerTask cannot be scheduled again.
			if (timer1 != null && task1 != null)
				timer1.schedule(task1, TimerNuit, TimerNuit);
	   }
	 
	 private Handler handlerTimer = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// 0 is a countdown tick, 1 a counting tick and 3 a rest tick; no code here posts 2
				// to this handler.
				switch (msg.what) {				
				case 0: 
					setCountdownValue();
					break;
				case 1:
					startDoTimer();
					break;
				case 3: 
					startUpdaterestTimer();
					break;
				}
			}


		};
		
	
		// Called once per second; repetition-based exercises count one rep every two ticks
		private void startDoTimer(){
			// Count rises on every tick in both modes, so the clock below shows real elapsed
			// seconds.
			Count ++;
			if(!doTotalUnitMIN){
				// Only even ticks count a rep. For example, with 10 reps in 2 groups, group one
				// ends at Count 20 and group two at Count 40, when doZuCount becomes 3 and
				// counting stops.
				if(Count%2==0){
					playSoundPool.play(0, 0);
					doCount ++;
					doCountNumTx.setText(doCount+"");
					// The group label is written on the first count of each group.
					if(doCount==1){
						doZuNumTx.setText("第 "+doZuCount+" 组");
					}
					if(doCount>=doTotalNum){
						doCount = 0;
						doZuCount ++;
						// doZuCount starts at 1 and is raised just before this test, so counting
						// stops once it passes doTotalZuNum. A group count of 0 or 1 stops after
						// the first group.
						if(doZuCount>doTotalZuNum){
							stopDoTimer();
							AddToMyRecord();
						}
					}
									
				}
			}else{
				playSoundPool.play(0, 0);
				doCount ++;
				doCountNumTx.setText(doCount+"");
				if(doCount==1){
					doZuNumTx.setText("第 "+doZuCount+" 组");
				}
				// Minute mode counts one per tick. For example, a 2-minute target means 120 ticks
				// per group.
				if(doCount>=doTotalNum){
					doCount = 0;
					doZuCount ++;
					if(doZuCount>doTotalZuNum){
						stopDoTimer();
						AddToMyRecord();
					}
				}
			}
			
			
			// For example, Count 75 gives 1 and 15 and shows "01:15".
			int totalSec  =  Count; 
    		int min  =  totalSec / 60 ; 
    		int sec  =  totalSec % 60 ; 
    		
    		doTimerTx.setText(String.format("%1$02d:%2$02d", min,sec)); 
       }
		
		/**
		 * After this, the next start takes the countdown branch of startSports, from 5 again.
		 */
		private void initDoTimer() {
			// Resetting to 4 matches the "5" that startSports shows before the first tick.
			countentdown = true;
			timerVaule = 4;
			playstate = false;
			stopDoTimer();
		}



		private void stopDoTimer() {

			// task1 and timer1 are null when nothing is running, for example onStop while paused;
			// the NullPointerException is caught, so the sound stop below still runs.
			try {
				task1.cancel();
				task1 = null;
				timer1.cancel();
				timer1.purge();
				timer1 = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The background sound stops with every pause as well as at the end.
			if(planStreamId!=-1){
				playSoundPool.stop(planStreamId);
			}
			
		}
		
		private void AddToMyRecord() {
			// Runs only after the final group: hands planItem to AddUserRecordOnly, then starts
			// the rest.
			new AddUserRecordOnly(planItem);
			starRestTimer();
		}
		
		
		/**
		 * Leaves the rest screen for the next item in planList, or goes home after the last item.
		 * The new fragment starts on its own only when the stored auto setting is on; otherwise it
		 * shows the item's details, as a tapped item row does.
		 */
		private void startNextDO() {
			// Both skipping the rest and the rest reaching 0 come here, so the rest timer and
			// sound always stop before leaving.
			stopRestTimer();
			rest_layout.setVisibility(View.INVISIBLE);
			restCount = 60;
			int num = planList.size();
			int nextIndex = index+1;
			// After the last item the fragment removes itself and returns home.
			if(nextIndex>=num){
				activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
				activity.backToHome();
			}else{
				// The next fragment gets the same plan id and list with the next index; its
				// auto-start flag comes from the stored setting.
				ProjectDoFragment fragment = new ProjectDoFragment(planId, planList, nextIndex,
						ApplicationController.getInstance().getDataManger().getPlanSttingAutoState());
				activity.replaceFragmentNotAddToStatck(fragment);
			}
		}
		@Override
		public void onDestroy() {
			// Ticking and sound stop first, then the sound pool loaded in onActivityCreated is
			// released.
			initDoTimer();
			playSoundPool.release();
			super.onDestroy();
		}
	
		@Override
		public void onStop() {
			// Stops the tick and sound so counting does not continue while the fragment is not
			// visible, and returns the state to paused. A rest stops too; onStart runs it on.
			initDoTimer();
			stopRestTimer();
			super.onStop();
		
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// A rest that onStop cut short counts on from where it stopped.
			if (rest_layout.getVisibility() == View.VISIBLE) {
				starRestTimer();
			}
		}
		public void startSports(){
			// Pausing keeps countentdown and Count, so a resume carries on where the session
			// stopped.
			if(playstate){
				playBt.setImageResource(R.drawable.sub_bottom_project_play);
				 stopDoTimer();
				 playstate = false;
			}else{
				// Reached on a first start or after initDoTimer: shows the overlay at 5, and the
				// timer's first tick shows 4.
				if(countentdown){
					playstate = true;
					countdown_layout.setVisibility(View.VISIBLE);
					countNumTx.setText("5");
					starTimer();
					
					playBt.setImageResource(R.drawable.sub_bottom_project_pause);
				}else{
					playstate = true;
					playBt.setImageResource(R.drawable.sub_bottom_project_pause);
					starTimer();
					
				}
			}
			 
		}
		/**
		 * Posts what 1 with the reply, or null when the request failed, which the handler shows as
		 * a network error.
		 */
		private void HasInMyPlanConnectServer() {

			new Thread() {
				public void run() {
					String reply = null;
					try {
						reply = InitHasInMyPlanView();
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
		
		private  String InitHasInMyPlanView() throws IOException {
			String urlAPI =  GetUrl.GetHasInMyPlanURL();
			String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
			// The user id and plan id are joined with a comma after the base URL.
			final String APIurl =  urlAPI + userId + ","+planId;		
			try {
				return HttpTools.getInstance().getJSONArray(APIurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		private void bindHasInMyPlanData(String mJsonObject){
		    try { 
			    JSONObject datas = new JSONObject(mJsonObject);
			    String result_str = datas.getString("result");
			    int result = Integer.valueOf(result_str);
			    // result is sent as a string; 1 means the plan is already the user's and starts
			    // the session, and any other value offers to add it.
			    if(result==1){
			    	startSports();
			    }else{
			   	 openDialog22bt();
			    }
			   
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		}
		
		public void openDialog22bt() {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			  View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_view, null);
			  TextView text = (TextView)view.findViewById(R.id.dialog_self_tx);
			  text.setText("你还没有添加该方案到计划中，是否现在添加？");
			  Button leftBt = (Button)view.findViewById(R.id.dialog_self_left_bt);
			  leftBt.setText("是");
			  leftBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// "Yes" closes the dialog and sends the add request; "No" only closes it.
					dialog.cancel();
					addToMyPlan();
					
				}
			});
			  Button rightBt = (Button)view.findViewById(R.id.dialog_self_right_bt);
			  rightBt.setText("否");
			  rightBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						
					}
				});
			builder.setView(view);
			 // Kept in a field so the button listeners above can cancel it.
			 dialog = builder.create();
			 dialog.show();
		}
		public void addToMyPlan(){
			startAddToMyPlanConnectServer();
		}
		private void startAddToMyPlanConnectServer() {

			new Thread() {
				public void run() {
					String reply = null;
					try {
						reply = ResultAddToMyPlanView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					 Message msg = new Message();
					 // Handled as case 2, with the same null-means-network-error rule as case 1.
					 msg.what = 2;
					 msg.obj = reply;
					 handler.sendMessage(msg);

				}

			}.start();
		}
		private  String ResultAddToMyPlanView() throws IOException {
			String urlAPI =  GetUrl.GetAddToMyPlanURL();
			String userId = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
			final String APIurl =  urlAPI + userId + ","+planId;		
			try {
				return HttpTools.getInstance().getJSONArray(APIurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		private void ResultAddToMyPlan(String mJsonObject){
		    try { 
			    JSONObject datas = new JSONObject(mJsonObject);
			    String result_str = datas.getString("result");
			    int result = Integer.valueOf(result_str);
			    // The session starts only when the add succeeded; other results change nothing on
			    // screen.
			    if(result==1){
			    	startSports();
			    }
			   
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		}
		
		private void starRestTimer(){
			// Shows the rest panel and plays the rest sound once, with loop argument 0.
			rest_layout.setVisibility(View.VISIBLE);
			restStreamId = playSoundPool.play(3,0);
			if (timer2 == null) {
	            timer2 = new Timer(true);
	        } 
	        if (task2 == null) {
	            task2 = new TimerTask() {
	                public void run() {
	                	Message msg = new Message();
	                    msg.what = 3;
	                    handlerTimer.sendMessage(msg);

	                }
	            };
	           
	        }
	        // As with timer1, stopping nulls both fields, so each call builds fresh ones; onStart
	        // calls this again to resume a rest cut short by onStop.
	        if (timer2 != null && task2!= null)
	            timer2.schedule(task2, TimerNuit, TimerNuit);
		}
		
		private void stopRestTimer(){
			// The rest sound stops even if the timer fields are already null.
			playSoundPool.stop(restStreamId);
			try {
				task2.cancel();
		        task2 = null;
		        timer2.cancel();
		        timer2.purge();
		        timer2 = null;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		private void startUpdaterestTimer(){
			// The first tick shows 59; after 60 ticks restCount reaches 0 and the next item
			// starts. onStop does not reset it, so a resumed rest counts on.
			restCount --;
			timerTx.setText(restCount+"");
			if(restCount<=0){
				startNextDO();
			}
		}


		@Override
		public void onClickOk() {
			// Hides the shared container and stores false, so the hint stays off from now on.
			hintFragment.setVisibility(View.INVISIBLE);
			ApplicationController.getInstance().getDataManger().setHintPlanDoState(false);
			
		}
		public void showHintFragment(){
			// Replaces whatever is in plan_hint_fragment; unlike settings it does not make the
			// container visible, relying on it already being visible.
			PlanDoHintFragment fragment = new PlanDoHintFragment();
			fragment.setListener(this);
			activity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.plan_hint_fragment, fragment).commit();
		}
		
		public void showSettingsFragment(){
			hintFragment.setVisibility(View.VISIBLE);
			PlanDoSettingsFragment fragment = new PlanDoSettingsFragment();
			fragment.setListener(this);
			activity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.plan_hint_fragment, fragment).commit();
		}
		
		@Override
		public void onClickSetingsOk() {
			// Only hides the container; counting stays paused until play is tapped again.
			hintFragment.setVisibility(View.INVISIBLE);
		}


		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
	
}
