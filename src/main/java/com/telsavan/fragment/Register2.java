/*
 * Collects a new account's login name, password, sex, birth year, body measurements and fitness
 * preferences, validates them, and registers the account by posting JSON from a background thread.
 * It then fetches the stored profile by a freshly generated GUID and saves it locally.
 * onActivityCreated wires the host activity's views; onClick builds option lists, and
 * showWheelViewDialog with dialogOnClickListener copy each pick into the shared userInfo. On
 * submit, RegistToConnServer's thread leaves the reply in JSONResult and signals mhandler, which
 * calls BindNewsData, then getUserInfoFromServer, then BindJsonToUserInfo. One Dialog instance is
 * reused for pickers, messages and the terms page, so each new content replaces the previous one.
 */
package com.telsavan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsavan.ApplicationController;
import com.telsavan.LoginActivity;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.WheelTextAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.http.NetUtils;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;
import com.telsavan.widget.LineEditText;
import com.telsavan.widget.LineTextView;
import com.telsavan.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2 extends Fragment implements android.view.View.OnClickListener{
	private LineEditText accountEt;
	private LineEditText accountPSWEt;
	private LineEditText accountRePSWEt;
	private LineTextView birthdayTx;//出生日期
	private LineTextView heightTx;//身高
	private LineTextView weightTx;//体重
	private LineTextView targetWeightTx;//目标体重
	private LineTextView placeTx;//常用健身场所
	private LineTextView targetTx;//健身目的
	private LineTextView strenghTx;//锻炼强度

	private ImageView manImg;
	private ImageView womenImg;
	
	/**
	 * The two image listeners compare against this first, so tapping the already selected image
	 * changes neither the icons nor userInfo.
	 */
	private int sexValue = 0;//性别值0男 1女

	private LoginActivity activity;
	private ProgressBar mProgress;
	private Dialog dialog;
	private UserInfo userInfo;
	
	/**
	 * onClick builds one entry per value, both ends included, so 1935..2003 gives 69 entries. The
	 * default index is DEFAULT_YEAR - START_YEAR = 45, which is the entry "1980".
	 */
	private static final int START_YEAR = 1935;
	private static final int END_YEAR = 2003;
	/**
	 * Heights give 121 entries with default index 50, which is "170". Weights give 111 entries
	 * with default index 20, which is "60", and that range serves both current and target weight.
	 */
	private static final int START_HEIGHT = 120;
	private static final int END_HEIGHT = 240;
	private static final int START_WEIGHT = 40;
	private static final int END_WEIGHT = 150;
	
	private static final int DEFAULT_YEAR = 1980;
	private static final int DEFAULT_HEIGHT = 170;
	private static final int DEFAULT_WEIGHT = 60;
	
	private boolean scrolling;
	/**
	 * This is the terms-accepted flag; submit stops with code -100 until it is true.
	 */
	private boolean service_trim_state = false;
	/**
	 * This is set while a registration request is outstanding, so repeated submit taps start no
	 * second thread. mhandler clears it, or the submit listener does when there is no network.
	 */
	private boolean doing_register = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.reigister2, null);
	}
	
    /**
     * The submit button gets this single listener instance, which holds all validation and request
     * start-up.
     */
    private OnClickListenerForSubmit onClickListenerForSubmit = new OnClickListenerForSubmit();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means only LoginActivity can host this fragment. All views are looked up
		// through the activity, so the fragment's inflated layout must already be in the
		// activity's hierarchy, as it is by this callback.
		activity = (LoginActivity)getActivity();
		// This one dialog is shared by the wheel pickers, result messages and the terms page; each
		// setContentView replaces what it showed before.
		dialog = new Dialog(activity, R.style.Theme_dialog);
		// This starts an empty profile that the pickers fill field by field and setUserInfo
		// completes at submit time.
		userInfo = new UserInfo();

		mProgress = (ProgressBar) activity.findViewById(R.id.regist_progress);
		
		manImg = (ImageView) activity.findViewById(R.id.regist2_man_img);
		womenImg = (ImageView) activity.findViewById(R.id.regist2_women_img);
		manImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sexValue != 0){
					sexValue = 0;
					manImg.setImageResource(R.drawable.regesit_man_yes); 
					womenImg.setImageResource(R.drawable.regesit_woman_no); 
					userInfo.setSex("男");
				}
			}
		});
		womenImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sexValue != 1){
					sexValue = 1;
					manImg.setImageResource(R.drawable.regesit_man_no); 
					womenImg.setImageResource(R.drawable.regesit_woman_yes); 
					userInfo.setSex("女");
				}
			}
		});
		birthdayTx = (LineTextView) activity.findViewById(R.id.reg2_birthday);
		birthdayTx.setOnClickListener(this);
		heightTx = (LineTextView) activity.findViewById(R.id.reg2_height);
		heightTx.setOnClickListener(this);
		weightTx = (LineTextView) activity.findViewById(R.id.reg2_weight);
		weightTx.setOnClickListener(this);
		targetWeightTx = (LineTextView) activity.findViewById(R.id.reg2_target_weight);
		targetWeightTx.setOnClickListener(this);
		placeTx = (LineTextView) activity.findViewById(R.id.reg2_place);
		placeTx.setOnClickListener(this);
		targetTx = (LineTextView) activity.findViewById(R.id.reg2_target);
		targetTx.setOnClickListener(this);
		strenghTx = (LineTextView) activity.findViewById(R.id.reg2_strength);
		strenghTx.setOnClickListener(this);
		
		final ImageView service_term = (ImageView) activity.findViewById(R.id.regi2_service_term);
		
		// The flag lives on the fragment instance, so a recreated view gets its checkbox icon
		// restored from the earlier choice.
		if(service_trim_state)
			service_term.setImageResource(R.drawable.btn_check_on);
		else
			service_term.setImageResource(R.drawable.btn_check_off);
		
		service_term.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(service_trim_state){
					service_trim_state = false;
					service_term.setImageResource(R.drawable.btn_check_off);
				}else{
					service_trim_state = true;
					service_term.setImageResource(R.drawable.btn_check_on);
				}
			}
		});
		
		ImageButton submit = (ImageButton) activity.findViewById(R.id.register_submit_bt);
		submit.setOnClickListener(onClickListenerForSubmit);
		accountEt = (LineEditText) activity.findViewById(R.id.reg2_user_name);
		accountPSWEt = (LineEditText) activity.findViewById(R.id.reg2_pwd);
		accountRePSWEt = (LineEditText) activity.findViewById(R.id.reg2_repwd);
		
		TextView register_caluse = (TextView) activity.findViewById(R.id.register_caluse);
		register_caluse.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				openRemarkDialog();
			}
		});

	}


	@Override
	public void onClick(View view) {
		// This builds the string list for the tapped field and shows it in a wheel dialog with the
		// id, so the pick can be routed back to the same field.
		int id = view.getId();
		List<String> list = new ArrayList<String>();
		String title;
		switch(id){
		case R.id.reg2_birthday:
			for (int i = START_YEAR; i <= END_YEAR; i++) {
				list.add(i + "");
			}
			title = "选择年份";
			showWheelViewDialog(title, list, (DEFAULT_YEAR-START_YEAR), id);
			break;
		case R.id.reg2_height:
			for (int i = START_HEIGHT; i <= END_HEIGHT; i++) {
				list.add(i + "");
			}
			title = "您的身高（厘米）";
			showWheelViewDialog(title, list, (DEFAULT_HEIGHT-START_HEIGHT), id);
			break;
		case R.id.reg2_weight:
			for (int i = START_WEIGHT; i <= END_WEIGHT; i++) {
				list.add(i + "");
			}
			title = "您的体重（千克）";
			showWheelViewDialog(title, list, (DEFAULT_WEIGHT-START_WEIGHT), id);
			break;
		case R.id.reg2_target_weight:
			for (int i = START_WEIGHT; i <= END_WEIGHT; i++) {
				list.add(i + "");
			}
			title = "目标体重（千克）";
			showWheelViewDialog(title, list, (DEFAULT_WEIGHT-START_WEIGHT), id);
			break;
		case R.id.reg2_place:
			{
			// The three choice fields take their entries from string-array resources and start at
			// index 0, unlike the numeric ranges.
			String[] contents = activity.getResources().getStringArray(R.array.reg2_places);			
			for (String s : contents) {// 遍历
				list.add(s);
			}
			title = "日常锻炼的场所";
			showWheelViewDialog(title, list, 0, id);
			break;
			}
		case R.id.reg2_target:
			{
			String[] contents = activity.getResources().getStringArray(R.array.reg2_targets);			
			for (String s : contents) {// 遍历
				list.add(s);
			}
			title = "健身目的";
			showWheelViewDialog(title, list, 0, id);
			break;
			}
		case R.id.reg2_strength:
			{
			String[] contents = activity.getResources().getStringArray(R.array.reg2_strength);			
			for (String s : contents) {// 遍历
				list.add(s);
			}
			title = "选择锻炼强度";
			showWheelViewDialog(title, list, 0, id);
			break;
			}
	
		default:
			break;
		}
	}
	
	//wheelView的dialog
	private void showWheelViewDialog(String title, final List<String> list, int default_item, final int id){
		// The title, list and starting index come from onClick. list and id are final so the OK
		// listener can pass them, with the wheel's current index, to dialogOnClickListener.
		View view = LayoutInflater.from(activity).inflate(R.layout.wheelview_dialog_layout, null);
		TextView textview = (TextView) view.findViewById(R.id.wheelview_dialog_title);
		textview.setText(title);
		
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		// With three visible rows, the selected value shows with one neighbour above and below.
		wheelview.setVisibleItems(3);
		wheelview.setViewAdapter(new WheelTextAdapter(activity, list));
		wheelview.setCurrentItem(default_item);
		
		Button okBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		okBt.setText("确 定");
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int currIndex = wheelview.getCurrentItem();
				dialogOnClickListener(list, currIndex, id);
				// The dialog closes only after the pick is applied; cancel closes it without
				// touching any field.
				dialog.cancel();
			}
		});
		
		Button cancelBt = (Button) view.findViewById(R.id.dialog_self_left_bt);
		cancelBt.setText("取 消");
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * This shows the chosen text in the matching field and stores it in userInfo. Numeric fields
	 * are parsed with Integer.valueOf, which works because their lists were built from integers;
	 * picking index 45 for birthday yields "1980" and stores 1980.
	 */
	private void dialogOnClickListener(List<String> list, int currIndex, int id){
		String focusContent = list.get(currIndex);
		switch(id){
		case R.id.reg2_birthday:
			birthdayTx.setText(focusContent);
            userInfo.setBirthyear(Integer.valueOf(focusContent));
			break;
		case R.id.reg2_height:
			heightTx.setText(focusContent);
            userInfo.setBodyHeight(Integer.valueOf(focusContent));
			break;
		case R.id.reg2_weight:
			weightTx.setText(focusContent);
            userInfo.setBodyWeight(Integer.valueOf(focusContent));
			break;
		case R.id.reg2_target_weight:
			targetWeightTx.setText(focusContent);
            userInfo.setTargetweight(Integer.valueOf(focusContent));
			break;
		case R.id.reg2_place:
			placeTx.setText(focusContent);
            userInfo.setPreferenceplace(focusContent);
			break;
		case R.id.reg2_target:
			targetTx.setText(focusContent);
            userInfo.setAim(focusContent);
			break;
		case R.id.reg2_strength:
			strenghTx.setText(focusContent);
            userInfo.setintensity(focusContent);
			break;
		default: break;
		}
	}
	

    /**
     * Name and password are read again at submit time, trimmed. A new random GUID is made on every
     * submit, and getUserInfoFromServer later uses it to fetch the saved profile.
     */
    private void setUserInfo(){
		String userPSW = accountPSWEt.getText().toString().trim();
		String userAccount = accountEt.getText().toString().trim();
		userInfo.setLoginName(userAccount);
		userInfo.setPassword(userPSW);
		
		userInfo.GUID = UUID.randomUUID().toString();
	}
	
	class OnClickListenerForSubmit implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			String userAccount = accountEt.getText().toString().trim();
			String userPSW = accountPSWEt.getText().toString().trim();
			String userRePSW = accountRePSWEt.getText().toString().trim();

			// Checks run in this order: empty password fields give -200, mismatched passwords give
			// -201, an incomplete profile gives -200, and unaccepted terms give -100. Each shows
			// its message and stops.
			if ("".equals(userPSW) || "".equals(userRePSW)) {
				openDialog(-200);
				return;
			}
			if (!userPSW.equals(userRePSW)) {
				openDialog(-201);
				return;
			}
			//数据装载
			setUserInfo();
			// Unpicked fields are detected as empty strings or negative numbers in userInfo, so
			// this depends on what UserInfo returns before a setter is called.
			if("".equals(userInfo.getLoginName())||"".equals(userInfo.getPassword())||
    				"".equals(userInfo.getPreferenceplace())||userInfo.getBirthyear() < 0||userInfo.getBodyHeight() < 0
    				||userInfo.getBodyWeight() < 0||userInfo.getTargetWeight() < 0||"".equals(userInfo.getAim())
    				||"".equals(userInfo.getIntensity())){
				openDialog(-200);
            	return;
			}
			if(!service_trim_state){
				openDialog(-100);
				return;
			}
			mProgress.setVisibility(View.VISIBLE);
			// Only the first tap while idle starts a request; the flag stays set until mhandler
			// runs.
			if (!doing_register) {
				doing_register = true;

				// Without network, the spinner and flag are reset so the user can submit again
				// later.
				if (activity.isNetworkState()) {
					RegistToConnServer();
				} else {
					mProgress.setVisibility(View.GONE);
					doing_register = false;
				}

			}

		}
	}
	
	
	
	
	//创建后台数据库的请求
	private void RegistToConnServer() {
		// The request runs off the main thread. An IOException is only printed, and message 0 is
		// still sent, so mhandler always runs and finds JSONResult null when no reply was read.
		new Thread() {
			public void run() {
				try {
					initDataFromNet();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 发送message
				Message message = new Message();
				message.what = 0;
				mhandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * This posts the JSON body with a 5 second connect timeout. JSONResult is set only on HTTP
	 * 200; any other status leaves it unchanged, and mhandler then shows the network error toast.
	 */
	private void initDataFromNet() throws IOException {
		
		String urlAPI = GetUrl.RegisterUrl();
		String content = getCreateJson();

		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// setDoOutput must be enabled before getOutputStream can send the request body.
		conn.setDoOutput(true);//允许写出
		conn.setRequestMethod("POST");//必须大写，否则失败
		conn.setRequestProperty("ser-Agent", "Fiddler");//设置请求的头
		conn.setRequestProperty("Content-Type", "application/json");//设置请求的头
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");
		
		OutputStream os = conn.getOutputStream();//post方法
		os.write(content.getBytes());
		os.close();
		
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			JSONResult = NetUtils.readString(is);
		}
	}
	
	/**
	 * This handler clears the spinner and the in-progress flag before anything else, so a failed
	 * or bad reply never leaves submit blocked.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mProgress.setVisibility(View.GONE);
			doing_register = false;
			switch (msg.what){				 
			case 0:
				if (JSONResult != null) {
					BindNewsData(JSONResult);
					// JSONResult is cleared after use so a later attempt whose request fails
					// cannot reuse this reply.
					JSONResult = null;
				} else {
					mProgress.setVisibility(View.GONE);
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	//create json
	private String getCreateJson(){
		// This returns null if a JSONException is thrown. Phone, address and remark go out as
		// empty strings; deviceID comes from the application's data manager.
		String content = null;
		JSONObject ClientKey = new JSONObject();
		try {
			ClientKey.put("id", userInfo.getUserId());
			ClientKey.put("loginName", userInfo.getLoginName());
			ClientKey.put("cipher", userInfo.getPassword());
			ClientKey.put("birthYear", userInfo.getBirthyear());
			ClientKey.put("sex", userInfo.getSex());
			ClientKey.put("bodyHeight", userInfo.getBodyHeight());
			ClientKey.put("bodyWeight", userInfo.getBodyWeight());
			ClientKey.put("targetWeight", userInfo.getTargetWeight());
			ClientKey.put("preferencePlace", userInfo.getPreferenceplace());
			ClientKey.put("aim", userInfo.getAim());
			ClientKey.put("intensity", userInfo.getIntensity());
			ClientKey.put("phone", "");
			ClientKey.put("addressProvince", "");
			ClientKey.put("addressCity", "");
			ClientKey.put("addressArea", "");
			ClientKey.put("addressDetail", "");
			ClientKey.put("remark", "");
			ClientKey.put("GUID", userInfo.GUID);//GUID
			ClientKey.put("Platform", userInfo._platform);
			String gtuid = ApplicationController.getInstance().getDataManger().getGTUID();
			Log.d("SIMMON", " ####gtuid=" + gtuid);
			ClientKey.put("deviceID", gtuid);
			content = String.valueOf(ClientKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * The worker thread writes this field; mhandler reads and clears it on the handler's thread.
	 */
	private String JSONResult;
	/**
	 * The "result" value is read as a string and turned into an int. Code 1 goes on to fetch the
	 * profile, and any other code goes to openDialog; for example, -202 shows the user-name error.
	 * A JSONException is only logged, with no dialog shown.
	 */
	private void BindNewsData(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			String result_str = jsonObject.getString("result");
			int result = Integer.valueOf(result_str);			
			if(result == 1){
              //去服务后台请求选手的信息
				Log.d("SIMMON", "############ result 1");
              getUserInfoFromServer();
			}else{
				Log.d("SIMMON", "############ result 1 =" + result);
              openDialog(result);
          }
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
    /**
     * The request URL is the base URL followed by the GUID, a comma and a fixed token. Volley
     * delivers the reply to one of the two listener classes below.
     */
    private void getUserInfoFromServer() {
        String urlAPI = GetUrl.GetInfoByGUID();
        String urlEx = userInfo.GUID + "," + "38D01AE19C27B702";
        String url = urlAPI + urlEx;
        HttpTools.getInstance().getJSONByVolley( url, new GetUserInfoResponse(), new GetUserInfoResponseError());
    }
    
    /**
     * This hands the fetched profile object straight to BindJsonToUserInfo.
     */
    class GetUserInfoResponse implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject mJsonObject) {
        	Log.d("SIMMON", "############ onResponse 1");
            BindJsonToUserInfo(mJsonObject);
        }
    }

    /**
     * A failed profile fetch reuses the -100 message rather than a message of its own.
     */
    class GetUserInfoResponseError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            openDialog(-100);
        }
    }
	
    /**
     * The server's values overwrite every local field, including the GUID, before the profile is
     * stored and the success dialog opens. A missing key throws JSONException, which is only
     * logged, so nothing is stored and no dialog appears.
     */
    private void BindJsonToUserInfo(JSONObject jsonObject) {
    	// the response carries the password, so its content is not logged
    	Log.d("SIMMON", "############ strJSON= 1 ");
		try {
			userInfo.GUID = jsonObject.getString("gUID");
			userInfo.setUserId(jsonObject.getInt("iD"));
			userInfo.setLoginName(jsonObject.getString("loginName"));
			userInfo.setPassword(jsonObject.getString("cipher"));
			userInfo.setUserName(jsonObject.getString("realName"));
			userInfo.setSex(jsonObject.getString("sex"));	
			userInfo.setBirthyear(jsonObject.getInt("birthYear"));
			userInfo.setBodyHeight(jsonObject.getInt("bodyHeight"));
			userInfo.setBodyWeight(jsonObject.getInt("bodyWeight"));
			userInfo.setTargetweight(jsonObject.getInt("targetWeight"));
			userInfo.setPreferenceplace(jsonObject.getString("preferencePlace"));
			userInfo.setAim(jsonObject.getString("aim"));
			userInfo.setintensity(jsonObject.getString("intensity"));
			userInfo._phone = jsonObject.getString("phone");
			userInfo._addressprovince = jsonObject.getString("addressProvince");
			userInfo._addresscity = jsonObject.getString("addressCity");
			userInfo._addressarea = jsonObject.getString("addressArea");
			userInfo._addressdetail = jsonObject.getString("addressDetail");
			userInfo._remark = jsonObject.getString("remark");
			userInfo.setavatar(jsonObject.getString("avatar"));
			ApplicationController.getInstance().getDataManger().storeUserInfo(userInfo);
			openDialog(1);	
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());		}
    } 
	
	/**
	 * This maps a result code to a message and a button label. The label defaults to the success
	 * text and is switched to OK for every listed code except 1. An unlisted code keeps an empty
	 * message and the success label.
	 */
	public void openDialog(final int result) {
		String dialogStr = "";
		String dialogbt = getString(R.string.regist_success_dialog);
		if(result == -100){
			dialogStr = getString(R.string.regist_service_error);			
			dialogbt = getString(R.string.ok);
		}else if(result == -200){
			dialogStr = getString(R.string.regist_fail3);			
			dialogbt = getString(R.string.ok);
		}
		else if(result == 1){
			dialogStr = getString(R.string.regist_success);			
		}else if(result == 0){
			dialogStr = getString(R.string.regist_fail);		
			dialogbt = getString(R.string.ok);
		}else if(result == -1){
			dialogStr = getString(R.string.regist_fail2);	
			dialogbt = getString(R.string.ok);
		}else if(result == -201){
			dialogStr = getString(R.string.regist_psw_fail);	
			dialogbt = getString(R.string.ok);
		}else if(result == -202){
			dialogStr = getString(R.string.regist_usrname_error);	
			dialogbt = getString(R.string.ok);
		}
		
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(dialogStr);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(dialogbt);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a successful registration opens MainActivity and finishes LoginActivity, so
				// back navigation cannot return to the registration screen.
				if (result == 1) {

					Intent intent = new Intent(activity, MainActivity.class);
					startActivity(intent);
					Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * This loads the terms page into a WebView inside the shared dialog, replacing whatever the
	 * dialog last showed.
	 */
	public void openRemarkDialog(){
		
		View view = LayoutInflater.from(activity).inflate(R.layout.remark_layout, null);
		WebView web = (WebView) view.findViewById(R.id.webview);
		String url = "http://app.example/readme.html";
		web.loadUrl(url);
		dialog.setContentView(view);
		dialog.show();
	}
	
	
	/**
	 * The analytics page end here and the start in onResume pair up under the same page name, so
	 * time on this screen is counted between them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册");
	}
}
