/*
 * Shows a two-tab screen that swaps a trainer-list fragment or a chat-list fragment into
 * contain_frame according to isTrainerMenu, and highlights the selected tab's background. Other
 * fragments can push screens onto the back stack through replaceFragment, or through
 * replaceFragmentView, which fills contain_frame2 and hides main_frame. Back presses pop that
 * stack and make main_frame visible again, and the activity closes only once the stack is empty.
 * The unread-message badge is refreshed on create and on every back press, and isNetworkState
 * gives callers a connectivity check that shows a one-button dialog when offline.
 */
package com.telsavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.fragment.TrainerListChatFragment;
import com.telsavan.fragment.TrainerListFragment;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

public class QuestionTrainerActivity extends FragmentActivity implements SubHeaderView.SubHeaderViewFragmentManager {
	
	private View mainFrame;
	private AlertDialog dialog;
	private RelativeLayout trainerMenu;
	private RelativeLayout chatMenu;
	private TextView msgCounter;
	/**
	 * Starts true, so onCreate shows the trainer list first; the tab listeners act only when this
	 * flag actually changes.
	 */
	private boolean isTrainerMenu = true;

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.question_trainer_activity);
        mainFrame = findViewById(R.id.main_frame);
        trainerMenu = (RelativeLayout) findViewById(R.id.trainer_list_framgment);
        chatMenu = (RelativeLayout) findViewById(R.id.my_chat_framgment);
        msgCounter = (TextView) findViewById(R.id.msg_counter);
        updateMsgCounter();
        trainerMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so its fragment is not
				// rebuilt.
				if(!isTrainerMenu) {
					isTrainerMenu = true;
					updateFragment();
				}
			}
        });
        chatMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTrainerMenu) {
					isTrainerMenu = false;
					updateFragment();
				}
			}
        });
        // Runs after both listeners are set up, so the first fragment and the tab backgrounds both
        // follow the initial flag.
        updateFragment();
	}

	/**
	 * Returns false and opens the error dialog when ApplicationController reports no connection,
	 * so a caller only has to stop on false.
	 */
	public boolean isNetworkState(){
		if (!ApplicationController.getInstance().isNetworkConnected(this)) {
			openDialog(getResources().getString(R.string.network_state_error),getResources().getString(R.string.network_state_bt));
			return false;
		} else {
			return true;
		}
	}

	public void openDialog(String result,String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(button);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the dialog field, which each openDialog call sets to its newest dialog.
				dialog.cancel();

			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The badge shows the count only when it is above zero; for zero or less it is INVISIBLE, so
	 * it keeps its layout space.
	 */
	private void updateMsgCounter() {
		int count = ApplicationController.getInstance().getDataManger().getMsgCounter();
		if(count > 0) {
			msgCounter.setVisibility(View.VISIBLE);
			msgCounter.setText(String.valueOf(count));
		} else {
			msgCounter.setVisibility(View.INVISIBLE);
		}
	}
	@SuppressLint("NewApi")
	private void updateFragment() {
		// A new fragment instance is created on every switch; the selected tab gets the pressed
		// drawable and the other gets the plain one.
		if(isTrainerMenu) {
			TrainerListFragment fragment = new TrainerListFragment();
			replaceFragmentNotAddToStatck(fragment);
			chatMenu.setBackground(getResources().getDrawable(R.drawable.trainer_menu_bg));
			trainerMenu.setBackground(getResources().getDrawable(R.drawable.trainer_menu_b_press));
		} else {
			TrainerListChatFragment fragment = new TrainerListChatFragment();
			replaceFragmentNotAddToStatck(fragment);
			trainerMenu.setBackground(getResources().getDrawable(R.drawable.trainer_menu_bg));
			chatMenu.setBackground(getResources().getDrawable(R.drawable.trainer_menu_b_press));
		}
	}
	
	/**
	 * No back stack entry is added, so Back does not return to the previously selected tab.
	 */
	public void replaceFragmentNotAddToStatck(Fragment fragment) {
		 getSupportFragmentManager()
                 .beginTransaction()
                 .replace(R.id.contain_frame, fragment)
                 .commit();		
	}
	
	@Override
	public void onBackPressed() {
		// Refreshes the badge before navigating, so a count changed inside a pushed fragment is
		// visible on return.
		updateMsgCounter();
		FragmentManager fm = getSupportFragmentManager();
        int count =fm.getBackStackEntryCount();
        // With one or more stacked entries, a single entry is popped; with none, main_frame is
        // made visible and the default Back behaviour runs.
        if (count>0){
        	switchContentback();
        }else{
        	mainFrame.setVisibility(View.VISIBLE);
        	super.onBackPressed();
        }
	}
	
	@Override
	public void backToHome() {
		// The header's back action goes through the same path as the hardware Back key.
		onBackPressed();
		
	}
	/**
	 * Adds to the back stack, so a later Back press pops this fragment and shows the previous one.
	 */
	public  void replaceFragment(Fragment fragment) {
		 getSupportFragmentManager()
                 .beginTransaction()
                 .replace(R.id.contain_frame, fragment)
                 .addToBackStack(null)
                 .commit();
	}
	public void replaceFragmentView(Fragment fragment) {
		getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.contain_frame2, fragment)
        .addToBackStack(null)
        .commit();
		// main_frame stays hidden until switchContentback or onBackPressed shows it again.
		mainFrame.setVisibility(View.INVISIBLE);
	}
	
	public void switchContentback() {
		mainFrame.setVisibility(View.VISIBLE);
		// main_frame is made visible before the pop, whichever container the popped entry used.
		getSupportFragmentManager().popBackStack();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume for Umeng session tracking.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
