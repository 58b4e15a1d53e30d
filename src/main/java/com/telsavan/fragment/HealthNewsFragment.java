/*
 * Loads a list of health news items from the server and shows them; tapping one opens the article
 * page. A progress bar is shown at the start. It is hidden when there is no network, when the
 * request or parse fails, or once items are bound. A worker thread stores the raw response in
 * JSONResult and then messages the handler, which parses and binds on the UI thread. Page start
 * and end go to analytics.
 */
package com.telsavan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.health_news_list_adapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.HealthNews;
import com.telsavan.util.ShareEntry;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HealthNewsFragment extends Fragment{

	private static final String TAG = "HealthNewsFragment";
	
	private ListView list;
	private ProgressBar mProgress;
	
	private MainActivity activity;
	private List<HealthNews> news;
	
	/**
	 * Written by the worker thread and read in the handler; null after a failed request.
	 */
	private String JSONResult;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_news_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity=(MainActivity)getActivity();
			  	
		// Found through the activity, so it depends on this fragment's layout already being
		// attached.
		mProgress=(ProgressBar)activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		
		list=(ListView)activity.findViewById(R.id.news_list);
		// Without network the bar is simply hidden: no request is made and no toast is shown.
		if(activity.isNetworkState()){
			   startConnectServer();
		}
		else{
			mProgress.setVisibility(View.INVISIBLE);
		}
	 }

	private void updateListView() {
	 	list.setAdapter(new health_news_list_adapter(activity,news));
	 		//设置item事件处理
	 	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,int position, long arg3) {
					// The position maps straight into news, because the adapter was built on this
					// same list.
					HealthNews item=news.get(position);
					// Id, title and thumbnail become the share entry that the article page loads
					// and shares.
					ShareEntry shareEntry=new ShareEntry(item.getNewsId(), item.getTitle(),item.getThumbUrl());
					activity.replaceFragment(new HealthNewsShowFragment(shareEntry));
				}});
	}
	
	/**
	 * Created on the main thread, so binding runs on the UI thread. A null result means the
	 * request failed: nothing is bound, the progress bar is hidden and the error toast shown.
	 */
	private Handler handler = new Handler(){   
        public void handleMessage(Message msg)   {   
            super.handleMessage(msg);
               if(JSONResult!=null){
            	   bindList(JSONResult);
               }else{
            	   mProgress.setVisibility(View.INVISIBLE);
            	   Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
               }
          }
};
	private void startConnectServer() {
		new Thread(){   
	        public void run()   {      	
	           	try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
	           	// Sent even after a failure, so the handler always runs and can hide the progress
	           	// bar.
	           	handler.sendEmptyMessage(0);  
	          }   
	      }.start();
	}
	
	private void InitThisView() throws IOException {
		
		String urlAPI = GetUrl.GetNewsIconUrl();
		
		try { 
			// Exceptions are printed only; JSONResult stays null, which the handler reports with
			// the error toast.
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI); 
		 } catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Expects an array of objects with "thumb", "title" and "iD" as strings. The adapter is
	 * rebuilt after each item, so n items reset the list n times. An empty array leaves the
	 * progress bar visible; a parse error hides it and shows the error toast.
	 */
	private void bindList(String mJsonObject){
    	Log.d("SIMMON", "   mJsonObject="+mJsonObject);
    	try {
    		JSONArray aNews = new JSONArray(mJsonObject);
             news = new ArrayList<HealthNews>();
                  for(int i=0;i<aNews.length();i++){
                	  HealthNews item=new HealthNews();
                 	  item.setThumbUrl(aNews.getJSONObject(i).getString("thumb"));
                 	  item.setTitle(aNews.getJSONObject(i).getString("title"));
                 	  item.setNewsId(aNews.getJSONObject(i).getString("iD"));
                 	  news.add(item);
                 	  updateListView();
                 	  mProgress.setVisibility(View.INVISIBLE);
                  }
           
         } catch (JSONException e) {
			e.printStackTrace();
			mProgress.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
		}  
     }	

		@Override
		  public void onPause() {
		    super.onPause();
		    // Ends the page opened in onResume under the same name.
		    MobclickAgent.onPageEnd("jian shen zixun"); 
	   }
		
		@Override
		  public void onResume() {
		    super.onResume();
		    MobclickAgent.onPageStart("jian shen zixun"); 
	  }
		
}
