/*
 * Shows a single PlanFragment outside the sliding-menu screen, using the login_activity layout and
 * its contain_frame container. The plan id and remark come from the launching intent. Later
 * screens are pushed with replaceFragment and removed with popBackStack. backToHome, required by
 * SubHeaderView, leaves through the default back handling. The two dialog helpers show one- or
 * two-button notices whose buttons only close their own dialog.
 */
package com.telsavan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsavan.fragment.PlanFragment;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

public class MainNoSlidingMenuActivity extends FragmentActivity implements SubHeaderView.SubHeaderViewFragmentManager {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		Intent intent = getIntent(); 
		// -1 is the default when the extra is absent, and the check below treats any id of 0 or
		// less the same way: no fragment is added and the container stays empty.
		int PlanId =intent.getIntExtra("planId", -1);
		String remark =intent.getStringExtra("remark");
		if(PlanId>0){
			PlanFragment fragment = new PlanFragment(PlanId,remark);
			this.replaceFragmentNotAddToStatck(fragment);
		}
		
	}
	/**
	 * No back-stack entry, so back from the plan screen finishes the activity instead of revealing
	 * an empty container.
	 */
	public void replaceFragmentNotAddToStatck(Fragment fragment) {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = 
	            fragmentManager.beginTransaction();
	    fragmentTransaction.replace(R.id.contain_frame, fragment);
	    fragmentTransaction.commit();
	}
	public void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = 
	    		fragmentManager.beginTransaction();
	    fragmentTransaction.replace(R.id.contain_frame, fragment);
	    fragmentTransaction.addToBackStack(null);
	    // The entry has no name and is undone by popBackStack, which pops the most recent one.
	    fragmentTransaction.commit();
	}
	public void popBackStack(){
		this.getSupportFragmentManager().popBackStack();
	}
	
	public void openDialog(String result,String button){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater lay = LayoutInflater.from(this);
		View dialog_view = lay.inflate(R.layout.dialog_self_viewbt, null);
		// Each dialog's buttons close that dialog, not a later one.
		final AlertDialog dialog = builder.setView(dialog_view).create();
		
	    TextView dialog_bt=(TextView)dialog_view.findViewById(R.id.dialog_self_tx); 
	    dialog_bt.setText(result);
	    
	    Button dialog_self_bt=(Button)dialog_view.findViewById(R.id.dialog_self_bt);
	    dialog_self_bt.setText(button);
	    
	    //调用自己的确定按钮
	    dialog_self_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
	    	
	    });
		
		
		dialog.show();
	}
	public void openDialog2bt(String result,String button){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater lay = LayoutInflater.from(this);
		// Uses the two-button dialog_self_view layout rather than dialog_self_viewbt.
		View dialog_view = lay.inflate(R.layout.dialog_self_view, null);
		// Each dialog's buttons close that dialog, not a later one.
		final AlertDialog dialog = builder.setView(dialog_view).create();
		
	    TextView dialog_bt=(TextView)dialog_view.findViewById(R.id.dialog_self_tx); 
	    dialog_bt.setText(result);
	    
	    Button dialog_self_bt=(Button)dialog_view.findViewById(R.id.dialog_self_left_bt);
	    dialog_self_bt.setText(button);
	    
	    //调用自己的确定按钮
	    dialog_self_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
	    	
	    });
	    
	    Button dialog_self_right_bt=(Button)dialog_view.findViewById(R.id.dialog_self_right_bt);
	    // Both buttons receive the same label, and both only cancel the dialog.
	    dialog_self_right_bt.setText(button);
	    //调用自己的确定按钮
	    dialog_self_right_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
	    	
	    });
		
		dialog.show();
	}
	@Override
	public void backToHome() {
		Log.d("SIMMON", "######backToHome###########");
		// Calls the inherited back handling directly: with pushed fragments it pops the latest
		// one, otherwise the activity finishes.
		super.onBackPressed();
	}
	public boolean isNetworkState(){
		boolean isnetwork = true;
		// When offline, shows the one-button dialog with the network-error strings and returns
		// false.
		if(!ApplicationController.getInstance().isNetworkConnected(this)){
			this.openDialog(this.getResources().getString(R.string.network_state_error), this.getResources().getString(R.string.network_state_bt));
			isnetwork = false;
		}
		return isnetwork;
	}
	@Override
	protected void onPause() {
	    super.onPause();  
	     MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
}
