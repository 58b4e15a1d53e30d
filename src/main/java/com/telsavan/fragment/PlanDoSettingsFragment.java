/*
 * Settings panel for plan exercise: two mutually exclusive options plus mute and auto checkboxes.
 * All of them are read from and written straight to ApplicationController's data manager.
 * onCreateView draws the saved state. onClick changes a value and saves it at once, so there is no
 * separate save step. Tapping the outer layout only notifies the listener.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class PlanDoSettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Called only when plan_settings_layout is tapped. It must be set before that tap, because
	 * onClick uses it without a null check.
	 */
	PlanDoSettingFragmentOKonClickListener mListener;

	private View parentLayout;
	
	private View item1Layout;
	private View item2Layout;
	
	private ImageView item1img;
	private ImageView item2img;
	
	private ImageView muteimg;
	private ImageView autoimg;
	
	public void setListener(PlanDoSettingFragmentOKonClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plan_do_settings_layout, null);
		parentLayout = view.findViewById(R.id.plan_settings_layout);
		parentLayout.setOnClickListener(this);
		
		item1Layout = view.findViewById(R.id.item_1_layout);
		item1Layout.setOnClickListener(this);
		item1img = (ImageView) view.findViewById(R.id.item_1_img);
		
		item2Layout = view.findViewById(R.id.item_2_layout);
		item2Layout.setOnClickListener(this);
		item2img = (ImageView) view.findViewById(R.id.item_2_img);
		
		muteimg = (ImageView) view.findViewById(R.id.plan_do_mute_img);
		muteimg.setOnClickListener(this);
		
		autoimg = (ImageView) view.findViewById(R.id.plan_do_auto_img);
		autoimg.setOnClickListener(this);
		
		// A stored music state of 1 selects item 1. Any other value, including 2 or a value never
		// set by this fragment, shows item 2 as selected.
		if(ApplicationController.getInstance().getDataManger().getPlanSttingMusicState() == 1){

			item1Layout.setBackgroundResource(R.drawable.b_green);
			item1img.setImageResource(R.drawable.icon_itemchecked);
			item2Layout.setBackgroundResource(R.drawable.planlist_item_bg);
			item2img.setImageResource(R.drawable.icon_itemuncheck);
		}else{

			item2Layout.setBackgroundResource(R.drawable.b_green);
			item2img.setImageResource(R.drawable.icon_itemchecked);
			
			item1Layout.setBackgroundResource(R.drawable.planlist_item_bg);
			item1img.setImageResource(R.drawable.icon_itemuncheck);
		}
		
		boolean auto = ApplicationController.getInstance().getDataManger().getPlanSttingAutoState();
		if(auto){
			autoimg.setImageResource(R.drawable.icon_checkboxyes);
		}else{
			autoimg.setImageResource(R.drawable.icon_checkboxno);
		}
		boolean mute  = ApplicationController.getInstance().getDataManger().getPlanSttingMuteState();
		if(mute){
			muteimg.setImageResource(R.drawable.icon_checkboxyes);
		}else{
			muteimg.setImageResource(R.drawable.icon_checkboxno);
		}
		
		return view;
	}

	@Override
	public void onClick(View view) {

		// The switch is keyed on the ids of the views that registered this listener. A click from
		// any other id falls through and does nothing.
		int id = view.getId();
		switch (id) {
		
		case R.id.plan_settings_layout:
			mListener.onClickSetingsOk();
			break;
		// Items 1 and 2 behave like a radio pair. Each branch highlights one item, clears the
		// other and saves 1 or 2, the same values that onCreateView checks.
		case R.id.item_1_layout:
			
			item1Layout.setBackgroundResource(R.drawable.b_green);
			item1img.setImageResource(R.drawable.icon_itemchecked);
			item2Layout.setBackgroundResource(R.drawable.planlist_item_bg);
			item2img.setImageResource(R.drawable.icon_itemuncheck);
			
			ApplicationController.getInstance().getDataManger().setPlanSttingMusicState(1);
			
			break;
		case R.id.item_2_layout:
			
			item2Layout.setBackgroundResource(R.drawable.b_green);
			item2img.setImageResource(R.drawable.icon_itemchecked);
			item1Layout.setBackgroundResource(R.drawable.planlist_item_bg);
			item1img.setImageResource(R.drawable.icon_itemuncheck);
			
			ApplicationController.getInstance().getDataManger().setPlanSttingMusicState(2);
			
			break;
		case R.id.plan_do_mute_img:
			// The toggle flips the stored value rather than the image, then redraws the icon to
			// match. For example, a stored true becomes false and shows icon_checkboxno.
			boolean mute  = ApplicationController.getInstance().getDataManger().getPlanSttingMuteState();
			if(mute){
				ApplicationController.getInstance().getDataManger().setPlanSttingMuteState(false);
				muteimg.setImageResource(R.drawable.icon_checkboxno);
			}else{
				ApplicationController.getInstance().getDataManger().setPlanSttingMuteState(true);
				muteimg.setImageResource(R.drawable.icon_checkboxyes);
			}
			break;
		// Works the same way as the mute toggle, using the auto state.
		case R.id.plan_do_auto_img:
			boolean auto = ApplicationController.getInstance().getDataManger().getPlanSttingAutoState();
			if(auto){
				ApplicationController.getInstance().getDataManger().setPlanSttingAutoState(false);
				autoimg.setImageResource(R.drawable.icon_checkboxno);
			}else{
				ApplicationController.getInstance().getDataManger().setPlanSttingAutoState(true);
				autoimg.setImageResource(R.drawable.icon_checkboxyes);
			}
			break;
		}
	}
	
	public interface PlanDoSettingFragmentOKonClickListener {
		void onClickSetingsOk();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("运动主页设置");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("运动主页设置");
	}
}
