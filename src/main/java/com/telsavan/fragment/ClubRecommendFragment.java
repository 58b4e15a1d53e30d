/*
 * Fetches a list of clubs from the server and shows it in a list; tapping a row opens that club's
 * detail fragment. Once the activity exists, onActivityCreated starts a worker thread only if the
 * network is available. The thread stores the raw response in JSONResult and then posts an empty
 * message. The handler runs on the thread that constructed the fragment; it parses the response in
 * bindList and sets the adapter. Page start and end are reported to analytics in onResume and
 * onPause.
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

import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.Club_list_adapter;
import com.telsavan.http.HttpTools;
import com.telsavan.util.Club;
import com.telsavan.util.GetUrl;
import com.telsavan.util.ShareEntry;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClubRecommendFragment extends Fragment{

	private MainActivity activity;
	
	private SubHeaderView sub_header;
	private ListView clubList;
	/**
	 * Written by the worker thread and read by the handler; stays null if the request throws, and
	 * then the handler binds nothing.
	 */
	private String JSONResult;
	private List<Club> clubs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.club_recommend_fragment, container, false);
		activity=(MainActivity)getActivity();
		sub_header=(SubHeaderView)view.findViewById(R.id.sub_header);
		sub_header.setTitle(getString(R.string.club_recommend_title));
		sub_header.setViewFragmentManger(activity);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity rather than the inflated view; by onActivityCreated the
		// fragment's view is attached, so the id resolves.
		clubList=(ListView)activity.findViewById(R.id.cluds_list);
		// Without network no request is made, and the list never gets an adapter.
		if(activity.isNetworkState()){
			  startConnectServer();
		}
	}

	private void updateListView() {
		clubList.setAdapter(new Club_list_adapter(activity,clubs));
		clubList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long arg3) {
				// The position indexes clubs directly, because the adapter was built from the same
				// list.
				Club club=clubs.get(position);
				ShareEntry shareEntry=new ShareEntry(String.valueOf(club.getClubId()), club.getName(),club.getPhoto());
				activity.replaceFragment(new ClubDescriptFragment(shareEntry));
			}});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so handleMessage can
	 * touch views that the worker thread must not touch.
	 */
	private Handler handler = new Handler(){   
        public void handleMessage(Message msg)   {   
            super.handleMessage(msg);
               if(JSONResult!=null){
            	   bindList(JSONResult);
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
	           	// Sent on success and failure alike; the handler's null check decides whether
	           	// anything is bound.
	           	handler.sendEmptyMessage(0);  
	          }   
	      }.start();
	}
	
	private void InitThisView() throws IOException {
		
		String urlAPI = GetUrl.GetClubList();
		
		try { 
			// Any exception is only printed, which leaves JSONResult as it was (null on the first
			// load).
			JSONResult = HttpTools.getInstance().getJSONArray(urlAPI); 
		 } catch (Exception e) {
				e.printStackTrace();
			}
	}
	
    private void bindList(String mJsonObject){
    	Log.d("SIMMON", "   mJsonObject="+mJsonObject);
    	try {
    		// Expects an array of objects with an int "iD" and string name, address, phone and
    		// thumb fields; a missing key throws JSONException, which skips updateListView. An
    		// empty array sets an adapter with no rows.
    		JSONArray aClubs = new JSONArray(mJsonObject);
             clubs = new ArrayList<Club>();
                  for(int i=0;i<aClubs.length();i++){
                	  Club item=new Club();
                 	  item.setClubId(aClubs.getJSONObject(i).getInt("iD"));
              		  item.setName(aClubs.getJSONObject(i).getString("clubName"));
                      item.setAddress(aClubs.getJSONObject(i).getString("address"));
                      item.setTelNum(aClubs.getJSONObject(i).getString("phone"));
                      item.setPhoto(aClubs.getJSONObject(i).getString("thumb"));
                      clubs.add(item);
                  }
            updateListView();
         } catch (JSONException e) {
			e.printStackTrace();
		}  
     }
	
	/**
	 * Builds five identical sample clubs with a fixed name, address and like count and no id.
	 */
	private List<Club> getClubList(){
		List<Club> list=new ArrayList<Club>();
		for(int i=0;i<5;i++){
			Club club=new Club();
			club.setName("示例会馆---示例分馆");
			club.setAddress("示例市示例路100号");
			club.setZanCount("3851");
			list.add(club);
		}
		return list;
	}
	
	
	@Override
	  public void onPause() {
	    super.onPause();
	    // Pairs with onPageStart in onResume under the same page name, so analytics can time the
	    // visit.
	    MobclickAgent.onPageEnd("健身会所"); 
    }
	
	@Override
	  public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("健身会所"); 
    }
}
