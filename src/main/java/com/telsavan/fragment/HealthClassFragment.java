/*
 * Hosts three tabs (news, videos and basic knowledge) that swap a child page into contenter_frame
 * and mark the chosen button as selected. onActivityCreated wires the buttons to onClick and opens
 * the news tab first. A menu button brings MainActivity back to the front. Page start and end are
 * reported to analytics.
 */
package com.telsavan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

public class HealthClassFragment extends Fragment implements View.OnClickListener{
	
	private MainActivity activity;
	
	private ImageView menusImg;
	private TextView health_news_bt;
	private TextView health_video_bt;
	private TextView basekownkege_bt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_class_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity=(MainActivity)getActivity();
		//显示菜单按钮
		menusImg=(ImageView)activity.findViewById(R.id.select_bt);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
		// task and brings that instance to the front.
		menusImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(activity,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		    }});
		
		health_news_bt=(TextView)activity.findViewById(R.id.health_news_bt);
		health_news_bt.setOnClickListener(this);
		
		health_video_bt=(TextView)activity.findViewById(R.id.health_video_bt);
		health_video_bt.setOnClickListener(this);
		
		basekownkege_bt=(TextView)activity.findViewById(R.id.health_basekownlege_bt);
		basekownkege_bt.setOnClickListener(this);
		
		// News is the default tab; only its button gets the selected style, and the other two keep
		// their layout text colour.
		replaceFragmentNotAddToStatck(new HealthNewsFragment());
		
		health_news_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
		health_news_bt.setTextColor(Color.BLACK);
		// A transparent colour clears the selected background.
		health_video_bt.setBackgroundColor(Color.TRANSPARENT);
		basekownkege_bt.setBackgroundColor(Color.TRANSPARENT);
		
	}
			
	/**
	 * Uses the activity's fragment manager and no back stack, so Back does not step through tabs.
	 * Each call creates a new fragment, so a tab's state is not kept when switching away and back.
	 */
	public void replaceFragmentNotAddToStatck(Fragment fragment){
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.contenter_frame, fragment).commit();
	}
		
	@Override
	public void onClick(View view) {
		// Each case swaps in a new page, gives the pressed button the selected background and
		// black text, and resets the other two to a transparent background with green text.
		switch(view.getId()){
		  case R.id.health_news_bt:
			 replaceFragmentNotAddToStatck(new HealthNewsFragment());
			 health_news_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			 health_news_bt.setTextColor(Color.BLACK);
			 health_video_bt.setBackgroundColor(Color.TRANSPARENT);
			 health_video_bt.setTextColor(getResources().getColor(R.color.green));
			 basekownkege_bt.setBackgroundColor(Color.TRANSPARENT);
			basekownkege_bt.setTextColor(getResources().getColor(R.color.green));
			break;
		  case R.id.health_video_bt:
			  replaceFragmentNotAddToStatck(new HealthVideoListFragment());
			  health_video_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			  health_video_bt.setTextColor(Color.BLACK);
			  health_news_bt.setBackgroundColor(Color.TRANSPARENT);
			  basekownkege_bt.setBackgroundColor(Color.TRANSPARENT);
			  health_news_bt.setTextColor(getResources().getColor(R.color.green));
			  basekownkege_bt.setTextColor(getResources().getColor(R.color.green));
			break;
		  case R.id.health_basekownlege_bt:
			  replaceFragmentNotAddToStatck(new BaseKownlegeFragment());
			  basekownkege_bt.setBackgroundResource(R.drawable.health_class_bt_bg);
			  basekownkege_bt.setTextColor(Color.BLACK);
			  health_video_bt.setBackgroundColor(Color.TRANSPARENT);
			  health_video_bt.setTextColor(getResources().getColor(R.color.green));
			  health_news_bt.setBackgroundColor(Color.TRANSPARENT);
			  health_news_bt.setTextColor(getResources().getColor(R.color.green));
			break;
		  default:break;
		  
		}
		
	}
	
	@Override
	  public void onPause() {
	    super.onPause();
	    // Ends the page opened by onPageStart in onResume; the two names must match for the visit
	    // to be timed.
	    MobclickAgent.onPageEnd("健身课堂主页"); 
   }
	
	@Override
	  public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("健身课堂主页"); 
  }
	
}
