/*
 * Binds one plan's items into a swipe list. Each row shows a two-digit ordinal, a content line
 * built from the item's name, count, unit and optional group count, and a finish image. Tapping
 * the finish image passes this row's views, the item, the fragment and planId to AddUserRecord,
 * then closes any swiped-open rows.
 */
package com.telsavan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.ApplicationController;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.fragment.PlanFragment;
import com.telsavan.http.AddUserRecord;
import com.telsavan.util.PlanItem;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

public class PlanItemAdapter extends BaseAdapter{
	private List<PlanItem> planList;
	private MainNoSlidingMenuActivity context;
	/**
	 * Kept as a field rather than a local, so each getView call overwrites it. The click listener
	 * reads its views from the captured row view instead, so it never depends on this field.
	 */
	ViewHolder viewholder = null;
	private SwipeListView mSwipeListView;
	private int planId;
	private PlanFragment fragment;
	private String JSONResult;

	public PlanItemAdapter(PlanFragment planfragment,MainNoSlidingMenuActivity context,List<PlanItem> list,SwipeListView listview,int id){
		planList = list;
		this.context = context;
		mSwipeListView = listview;
		planId = id;
		fragment = planfragment;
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
		if(contentView==null){
			viewholder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.plan_item_layout, null);
			viewholder.frontView = contentView.findViewById(R.id.planitem_front);
			viewholder.planDate = (TextView) contentView.findViewById(R.id.plan_date_index);
			viewholder.planContent = (TextView) contentView.findViewById(R.id.plan_date_content);
			viewholder.plan_finish = (ImageView) contentView.findViewById(R.id.finish_plan_img);
			contentView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) contentView.getTag();
		}
		// The content line is built from the item's name, count, unit and group count. For
		// example, name "A", num 20, unit u and group 3 give "A  20uX3组"; a group of 0 or less
		// adds nothing after the unit.
		int num = planList.get(pos).gettheNumber();
		int group = planList.get(pos).gettheGroup();
		String unit = planList.get(pos).gettheUnit();
		String groupStr = "";
		if(group > 0){
			groupStr = "X" + group + "组";
		}
		String content = planList.get(pos).getPlanContent() + "  " + num + unit + groupStr;
			
		// Finished items get the selected background and gray text; unfinished ones get the
		// layout's own back, so a recycled row does not keep another item's look.
		if(planList.get(pos).gethasFinished() > 0){
			viewholder.frontView.setBackgroundResource(R.drawable.plan_item_bg_select); //完成的語句標考變色
			viewholder.planContent.setTextColor(context.getResources().getColor(R.color.color_gray));
		}else{
			viewholder.frontView.setBackgroundResource(R.color.page_bg_b);
			viewholder.planContent.setTextColor(context.getResources().getColor(R.color.text_b));
		}
		
		viewholder.planContent.setText(content);
		final View view = contentView;
		// The listener finds the front view and text through the captured row view, so it acts on
		// this row even after later binds reassign viewholder.
		viewholder.plan_finish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg) {
				//最終完成按鈕事件
				View fronView = view.findViewById(R.id.planitem_front);
				TextView contentTx = (TextView) view.findViewById(R.id.plan_date_content);
				new AddUserRecord(fragment,contentTx,fronView,context,planList.get(pos),planId);
				mSwipeListView.closeOpenedItems();
			}		
			});
		
		// The ordinal is padded to two digits. pos 0 gives number 1 and then "01", while pos 9
		// gives number 10 and stays "10", because only numbers up to 9 get the leading "0".
		String index = "0";
		int number = pos +1;
		if(number > 9){
			index = new StringBuilder(String.valueOf(number)).toString();
		}else{
			StringBuilder sb = new StringBuilder(index);
			sb.append(number);
			index = sb.toString();
		}
		viewholder.planDate.setText(index);
		viewholder.planDate.setTypeface(ApplicationController.getInstance().getTypeUS101());
		return contentView;
	}
	
	class ViewHolder{
		public View frontView;
		public TextView planDate;
		public TextView planContent;
		public ImageView plan_finish;
	}
	
}
