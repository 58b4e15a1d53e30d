/*
 * Shows the VIP home screen: one button swaps in a club recommendation fragment through
 * MainActivity, two buttons open a notice dialog, and the menu icon brings MainActivity back to
 * the top of the task. A single Dialog created in onCreateView is reused by openDialog, which sets
 * new content on it each call, so onCreateView must run before openDialog.
 */
package com.telsavan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.MainActivity;
import com.telsavan.R;

public class VipHomeFragment extends Fragment{
	
	private MainActivity activity;
	private ImageView menusImg;
	private Button news_favourable_bt,news_center_bt;
	private Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.vip_home_fragment, container, false);
		activity = (MainActivity) getActivity();
		// Created once per view and shared by both notice buttons; its OK button only cancels it,
		// so the same instance can be shown again.
		dialog = new Dialog(activity,R.style.Theme_dialog);
		
		//会所推荐页面
		Button club_recommend_bt = (Button) view.findViewById(R.id.club_recommend_bt);
		club_recommend_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Fragment fragment = new ClubRecommendFragment();
				activity.replaceFragment(fragment);	
				
			}
		});
		
		news_favourable_bt = (Button) view.findViewById(R.id.new_favourable_bt);
		news_favourable_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				openDialog(1);
				
			}
		});
		
		
		news_center_bt = (Button) view.findViewById(R.id.message_center_bt);
		news_center_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				openDialog(2);
			}
		});
		
		//菜单栏
		menusImg = (ImageView) view.findViewById(R.id.select_bt);
		menusImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent1 = new Intent(activity, MainActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
			}
		});
		
		
		return view;
	}
		

	/**
	 * Codes 1 and 2 choose a fixed notice text and an OK label; any other code shows empty text
	 * with the regist_success_dialog label.
	 */
	public void openDialog(int result){	
		
		String dialogStr = "";
		
		String dialogbt = getString(R.string.regist_success_dialog);
		
		if(result == 1){
			dialogStr = "暂无优惠";
			dialogbt = getString(R.string.ok);
		}else if(result == 2){
			dialogStr = "暂无消息";
			dialogbt = getString(R.string.ok);			
		}
		
		 // A fresh content view is inflated on each call, so the text and button from an earlier
		 // call are replaced rather than reused.
		 View view = LayoutInflater.from(activity).inflate(
                 R.layout.dialog_self_viewbt,  null);
         TextView textview = (TextView)view.findViewById(R.id.dialog_self_tx);
         textview.setText(dialogStr);
         Button okBt = (Button)view.findViewById(R.id.dialog_self_bt);
         okBt.setText(dialogbt);
         
         
         okBt.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View arg0) {
					dialog.cancel();					
				}
			});
         
         
         dialog.setContentView(view);  
         dialog.show();
		
		
	}
	
}
