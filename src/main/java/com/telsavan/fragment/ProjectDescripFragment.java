/*
 * Shows one exercise's details: a video, description texts, the repetition and group counts, and a
 * total calorie figure. onActivityCreated finds the views in the host activity and starts a worker
 * thread. That thread fetches GetInfo() plus the item's fitID into JSONResult, then posts an empty
 * message. The handler parses the JSON object into projectDescrip and fills the views, or shows a
 * network error. Counts and unit come from the PlanItem given to the constructor; calories per
 * unit and the video file name come from the response.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cq.videoplayer.VideoView;
import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanItem;
import com.telsavan.util.ProjectDescrip;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because the only constructor takes an argument, which the ValidFragment lint check
 * reports.
 */
@SuppressLint("ValidFragment") 
public class ProjectDescripFragment extends Fragment{
	
	private static final String TAG = "PlanFragment";
	private MainNoSlidingMenuActivity activity;
	
	/**
	 * Supplies fitID for the request URL and the number, group and unit shown on the page.
	 */
	private PlanItem planItem;
	
	/**
	 * Created empty in onActivityCreated and filled by bindList before updateLayoutView reads it.
	 */
	private ProjectDescrip projectDescrip;
	
	private TextView titleTx,pointTx,effectTx,breatheTx,caleTx;
	
	private TextView plan_project_do_num,plan_project_do_num_unit,plan_project_do_num2,plan_project_do_num2_unit;
	
	private TextView videoPlayStr;
	
    private VideoView videoview;
    
    private View  view;
    private View videoLayout;
    /**
     * Set on the worker thread from HttpTools; stays null when that call throws.
     */
    private String JSONResult;
	
    private boolean isPaused = false;
	
	/**
	 * Runs on the looper of the thread that created the fragment, so updateLayoutView touches
	 * views only there. A null JSONResult leaves the page unfilled and shows the network error.
	 */
	private Handler handler = new Handler(){       
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(JSONResult!= null){
				bindList(JSONResult);
			}else{
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("ValidFragment")
	public ProjectDescripFragment(PlanItem mPlanItem){
		this.planItem = mPlanItem;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainNoSlidingMenuActivity, or it throws
		// ClassCastException.
		activity = (MainNoSlidingMenuActivity) getActivity();
		projectDescrip = new ProjectDescrip();
        videoview = (VideoView) activity.findViewById(R.id.vedioview2);
        videoLayout = activity.findViewById(R.id.videoLayout);
        videoPlayStr = (TextView) activity.findViewById(R.id.videoText);
        
		titleTx = (TextView) activity.findViewById(R.id.plan_project_title);
		pointTx = (TextView) activity.findViewById(R.id.plan_project_descrip);
		effectTx = (TextView) activity.findViewById(R.id.plan_project_target);
		breatheTx = (TextView) activity.findViewById(R.id.plan_project_remark);
		caleTx = (TextView) activity.findViewById(R.id.plan_project_aim);
		
		plan_project_do_num = (TextView) activity.findViewById(R.id.plan_project_do_num);
		plan_project_do_num_unit = (TextView) activity.findViewById(R.id.plan_project_do_unit);
		plan_project_do_num2 = (TextView) activity.findViewById(R.id.plan_project_do_num2);
		plan_project_do_num2_unit = (TextView) activity.findViewById(R.id.plan_project_do_num2_unit);
		
		// Unlike the list page, this request starts without a network check; a failed fetch
		// surfaces as a null JSONResult in the handler.
		startConnectServer();
	}
  
	
	/**
	 * Total calories are cal × number, multiplied again by group when group > 0. For example, cal
	 * 0.5, number 12 and group 3 give 0.5 × 12 × 3 = 18.0, shown as "18.00". When group ≤ 0, the
	 * group views are hidden and the total is cal × number.
	 */
	private void updateLayoutView(){
		updateVideo();
		titleTx.setText(projectDescrip.getName());
		pointTx.setText(projectDescrip.getpoint());
		effectTx.setText(projectDescrip.getEffect());
		breatheTx.setText(projectDescrip.getbreathe());
		
		int num = planItem.gettheNumber();
		int group = planItem.gettheGroup();
		String unit = planItem.gettheUnit();

		Double kaValue = projectDescrip.getcal() * num;
		Log.d("SIMMON", "  kaValue= " + kaValue);
		Log.d("SIMMON", "  num= " + num);
		Log.d("SIMMON", "   projectList.getcal()= " + projectDescrip.getcal());
		if(group > 0 ){
			String groupStr = "X" + group;
			plan_project_do_num2.setText(groupStr);
			plan_project_do_num2_unit.setText(" 组");
			plan_project_do_num2_unit.setVisibility(View.VISIBLE);
			plan_project_do_num2.setVisibility(View.VISIBLE);
			kaValue = kaValue * group;
		}else{
			plan_project_do_num2.setVisibility(View.INVISIBLE);
			plan_project_do_num2_unit.setVisibility(View.INVISIBLE);
		}
		// Appending "" makes a String; passing the int alone would pick the setText(int) overload
		// and treat it as a resource id.
		plan_project_do_num.setText(num+"");
		plan_project_do_num_unit.setText(unit);
		
		// "0.00" keeps two decimals and a leading zero, so 0.5 is shown as "0.50".
		DecimalFormat df = new DecimalFormat(   "0.00" );   
		String value = df.format(kaValue);
		caleTx.setText("(共消耗" + value + "卡路里的热量)");
		
		// Every text view filled here gets the same typeface from ApplicationController.
		titleTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		pointTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		effectTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
		breatheTx.setTypeface(ApplicationController.getInstance().getTypeUS101());

		plan_project_do_num2.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num2_unit.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num.setTypeface(ApplicationController.getInstance().getTypeUS101());
		plan_project_do_num_unit.setTypeface(ApplicationController.getInstance().getTypeUS101());
		caleTx.setTypeface(ApplicationController.getInstance().getTypeUS101());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.project_descrip_fragment,
					container, false);
		return view;
	}
	
	/**
	 * Runs the fetch on a worker thread. InitThisView catches its own exceptions, so the message
	 * is sent whenever the call returns.
	 */
	private void startConnectServer(){
		new Thread(){       
			public void run(){ 	
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
	        }
		}.start();
	}
	
	/**
	 * The id is appended straight onto GetInfo(), e.g. fitID 7 gives GetInfo() + "7". Any
	 * exception from HttpTools is logged and leaves JSONResult unchanged.
	 */
	private void InitThisView() throws IOException {
        String urlAPI = GetUrl.GetInfo();
        int fitId = planItem.getfitID();
        String url = urlAPI + fitId ;
        try {
            JSONResult=  HttpTools.getInstance().getJSONArray(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
      
	}
	
	/**
	 * Expects one JSON object with breathe, effect, theUnit, point, place, cal (numeric), name and
	 * mediaFile. A missing key throws JSONException before updateLayoutView runs, so the page
	 * stays unfilled. theUnit and place are stored, but the displayed unit comes from planItem.
	 */
	private void bindList(String mJsonObject){
		Log.d("SIMMON", "mJsonObject=" + mJsonObject);
       try {
          JSONObject datas = new JSONObject(mJsonObject);
          projectDescrip.setbreathe(datas.getString("breathe"));
          projectDescrip.setEffect(datas.getString("effect"));
          projectDescrip.settheUnit(datas.getString("theUnit"));
          projectDescrip.setpoint(datas.getString("point"));
          projectDescrip.setPlace(datas.getString("place"));
          projectDescrip.setcal(datas.getDouble("cal"));
          projectDescrip.setName(datas.getString("name"));	
          projectDescrip.setmediaFile(datas.getString("mediaFile"));	
             updateLayoutView();
       } catch (JSONException e) {
        e.printStackTrace();
       }
	}
	
	public void onPause() {
		super.onPause();
		
		// Must use the same page name as onPageStart for the analytics calls to pair up.
		MobclickAgent.onPageEnd("jianshen fangan xiangqing");
	}

	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("jianshen fangan xiangqing"); 
	}
	
	   /**
	    * Shows a waiting text and builds the video URL from getProjectVideoUrl() plus mediaFile.
	    * Playback starts and the text is hidden once the player is prepared; on an error the text
	    * changes to say no introduction is available.
	    */
	   private void updateVideo() {
			videoPlayStr.setVisibility(View.VISIBLE);
			videoPlayStr.setText("请稍等...");
			String urlStr = GetUrl.getProjectVideoUrl() + projectDescrip.getmediaFile();
			Log.d("SIMMON", "URLstr = "  + urlStr);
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
				@Override
				public void onSeekComplete(MediaPlayer mp) {
						// Resumes playback each time a seek finishes.
						videoview.start();
				}
			});
		      
	        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoview.start();
				videoPlayStr.setVisibility(View.INVISIBLE);
			}
		});
	        	
			videoview.setVideoSizeChangeLinstener(new VideoView.VideoSizeChangeLinstener(){

				@Override
				public void doVideoThings() {
					
				}
			});
			
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the same URI is set again after stopping, so the clip is
					// loaded anew.
					videoview.stopPlayback();
					videoview.setVideoURI(url);
				}
			});
			if(url != null){
				// Stopping first clears any clip already loaded in this view before the new URI is
				// set.
				videoview.stopPlayback();
				videoview.setVideoURI(url);
			}
	   }

}
