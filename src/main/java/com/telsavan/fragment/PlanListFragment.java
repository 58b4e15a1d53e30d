/*
 * Fetches a list of plans from a server and shows it in a swipeable list. The server request is a
 * POST whose JSON body carries the style given to the constructor. onActivityCreated finds its
 * views in the host activity, shows or skips a hint overlay based on a stored flag, and, when the
 * network is up, starts a worker thread. The worker stores the response body in JSONResult and
 * posts an empty message. The handler then parses the array into PlanListItem objects and binds
 * them, or reports a network error. Tapping a row's front view opens MainNoSlidingMenuActivity
 * with that plan's id and remark.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.MainNoSlidingMenuActivity;
import com.telsavan.R;
import com.telsavan.adapter.PlanListItemAdapter;
import com.telsavan.http.NetUtils;
import com.telsavan.util.GetUrl;
import com.telsavan.util.PlanListItem;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment lint check flags the only constructor because it takes an argument, so it is
 * suppressed here.
 */
@SuppressLint("ValidFragment") 
public class PlanListFragment extends Fragment implements HintFragment.HintFragmentOKonClickListener{
	
	private static final String TAG = "PlanListFragment";
	
	private MainActivity activity;
	
	private SwipeListView list;
	
	private View hintFragment;

	private ProgressBar mProgress;
	
	/**
	 * Replaced by bindList on each parsed response and handed to the adapter; onClickFrontView
	 * indexes it by row position, so its order must match the adapter's rows.
	 */
	private List<PlanListItem> planList;
	
    /**
     * Written on the worker thread by initDataFromNet and read by the handler once the message
     * arrives; it stays null unless the server answered 200.
     */
    private String JSONResult;
    
    /**
     * Loaded from the data manager in onActivityCreated; onClickOk stores false, so later launches
     * skip the hint.
     */
    private boolean isDisplayHint = true;

    /**
     * Sent as the "part" field of the request body; -1 holds only until the constructor assigns
     * it.
     */
    private int projectStyle = -1;
    
    /**
     * Created with the fragment, so handleMessage runs on that thread's looper and the views are
     * only touched there. A null JSONResult means the request failed or did not return 200. In
     * that case nothing is bound, the progress bar is hidden and the network error is shown.
     */
    private Handler handler = new Handler(){       
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			if(JSONResult!= null){
				bindList(JSONResult);
			}else{
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
			}
		}	
	};
    
    @SuppressLint("ValidFragment") 
	public PlanListFragment(int style){ 
    	projectStyle = style;
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means the fragment must be hosted by MainActivity, whose isNetworkState is used
		// below; any other host throws ClassCastException.
		activity = (MainActivity) getActivity();
		
		// Views are found through the activity rather than the inflated fragment view, so these
		// ids are resolved anywhere in the activity's hierarchy.
		mProgress = (ProgressBar) activity.findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);
		
		hintFragment = activity.findViewById(R.id.hint_fragment);
		isDisplayHint = ApplicationController.getInstance().getDataManger().getHintPlanlistState();
		if(isDisplayHint){
			showHintFragment();
		}else{
			// Without a hint, onClickOk still runs, hiding the hint container and writing false
			// back just as a user dismissal would.
			onClickOk();
		}
		list = (SwipeListView) activity.findViewById(R.id.plan_list);
		if(activity.isNetworkState()){
			startConnectServer();
		}else{
			// With no network, no request is made and the list stays empty; only the progress bar
			// is hidden.
			mProgress.setVisibility(View.INVISIBLE);
		}
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.plan_project_list_fragment,
				container, false);
	}
	
	/**
	 * Builds a new adapter over the current planList and reapplies the swipe settings: left swipe
	 * reveals the back view, and a long press opens it too.
	 */
	private void UpdateListView(){
	
		final PlanListItemAdapter adapter = new PlanListItemAdapter(activity, planList,list);
		
		list.setAdapter(adapter);
		 list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		 list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		 list.setAnimationTime(200); //à vitesse
		list.setSwipeOpenOnLongPress(true);
		
		 
	
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			
			@Override
			public void onClickFrontView(int position) {
				// position indexes planList directly, which lines up with the rows because the
				// adapter was given this same list.
				Intent intent = new Intent(activity, MainNoSlidingMenuActivity.class);
				intent.putExtra("planId", planList.get(position).getId());
				intent.putExtra("remark", planList.get(position).getRemark());
				startActivity(intent);
			}

		});

	}
	
	/**
	 * The request must not run on the main thread. The message is sent after success or an
	 * IOException, so the handler then decides by JSONResult.
	 */
	private void startConnectServer(){
		new Thread(){       
			public void run(){ 	
				try {
					initDataFromNet();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
	        }
		}.start();
	}

	/**
	 * Expects a JSON array of objects, each with ID, planName, GUID, type_part, type_place, thumb,
	 * type_match, counterLike and remark. A missing key or wrong type throws JSONException, which
	 * is only logged, so no adapter is set and the progress bar stays visible. An empty array
	 * binds an empty list.
	 */
	private void bindList(String mJsonObject){
		Log.d("SIMMON", " mJsonObject=" + mJsonObject);
		 try {
			JSONArray datas = new JSONArray(mJsonObject);
			planList = new ArrayList<PlanListItem>();
			 for (int i = 0; i < datas.length(); i++) {
				 	PlanListItem item = new PlanListItem();
					item.setId(datas.getJSONObject(i).getInt("ID"));
					item.setplanName(datas.getJSONObject(i).getString("planName"));
					item.setGUID(datas.getJSONObject(i).getString("GUID"));
					item.settype_part(datas.getJSONObject(i).getString("type_part"));
					item.setType_place(datas.getJSONObject(i).getString("type_place"));
					item.setthumb(datas.getJSONObject(i).getString("thumb"));
					item.setType_match(datas.getJSONObject(i).getString("type_match"));
					item.setcounterLiket(datas.getJSONObject(i).getInt("counterLike"));
					item.setRemark(datas.getJSONObject(i).getString("remark"));
	
					planList.add(item);
			}
			UpdateListView();
			mProgress.setVisibility(View.INVISIBLE);
		 } catch (JSONException e) {
			e.printStackTrace();
		 } 
		
	}

	@Override
	public void onClickOk() {  //点击
		hintFragment.setVisibility(View.INVISIBLE);
		ApplicationController.getInstance().getDataManger().setHintPlanlistState(false);
	}
	
	/**
	 * Puts a new HintFragment into the hint_fragment container and passes it this fragment, which
	 * implements the hint's OK listener interface.
	 */
	public void showHintFragment(){
		HintFragment fragment = new HintFragment();
		fragment.setHintTextImg(this,true);
		 FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		 transaction.replace(R.id.hint_fragment,fragment).commit();
	}
	
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart so the analytics start and end
		// calls pair up.
		MobclickAgent.onPageEnd("jianshen fang an list");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jianshen fang an list"); 
	}

	/**
	 * Runs on the worker thread and POSTs getCreateJson's body as JSON, with a 5000 ms connect
	 * timeout. Only a 200 response sets JSONResult; any other status leaves it as it was.
	 */
	private void initDataFromNet() throws IOException {
		String urlAPI = GetUrl.GetPlanList();
		String content = getCreateJson();
		 URL url = new URL(urlAPI);
		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setConnectTimeout(5000);
         conn.setDoOutput(true);
         conn.setRequestMethod("POST"); 
         conn.setRequestProperty("ser-Agent", "Fiddler");
         conn.setRequestProperty("Content-Type", "application/json");
         conn.setRequestProperty("Accept-Charset", "utf-8");
         conn.setRequestProperty("contentType", "utf-8");
         OutputStream os = conn.getOutputStream();
         // getBytes uses the default charset; the body holds only a key and a number, so its bytes
         // are plain ASCII.
         os.write(content.getBytes());
         os.close();
	        
	      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		      	// 得到输入流 
		        InputStream is = conn.getInputStream();
		        JSONResult = NetUtils.readString(is);
		        is.close();
		        Log.d("SIMMON", "JSONResult=" + JSONResult);
		  }
	      conn.disconnect();
	}
	
	/**
	 * Builds the request body from projectStyle, e.g. style 2 gives {"part":2}; returns null only
	 * if put throws JSONException.
	 */
	private String getCreateJson(){
        String content = null;
        //创建JSON字符串
        JSONObject ClientKey = new JSONObject();
        try {
        	   ClientKey.put("part", projectStyle);
        	   content =  String.valueOf(ClientKey);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return content;
    }
}
