/*
 * Shows the sign-in screen inside LoginActivity and signs the user in with two Volley requests.
 * When the activity reports a network, the submit button sends the account and password to the
 * login URL. LocalResponse reads an id from "result", stores it and the logged-in flag in the data
 * manager, and only then asks for the full profile by that id. GetUserInfoResponse copies the
 * profile into the shared userInfo object, stores it, opens MainActivity and closes the login
 * activity. Both steps share userInfo, userAccount, the progress bar and one reused Dialog, so
 * onActivityCreated must run before any click or response.
 */
package com.telsavan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsavan.ApplicationController;
import com.telsavan.LoginActivity;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.http.HttpTools;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment {
	private static final String TAG = "Login";
	private static final int NET_ERROR = -100;
	/**
	 * A single Dialog is built once and reused by both failure dialogs; each call swaps in a new
	 * content view before showing it.
	 */
	private Dialog dialog;
	private ProgressBar mProgress;
	private EditText mAccountEt, mPswEt;
	private LoginActivity mContext;
	private UserInfo user;
	private String JSONResult;
	/**
	 * Filled in two steps: LocalResponse sets the id, then BindJsonToUserInfo sets every profile
	 * field; this is the object handed to storeUserInfo.
	 */
	private UserInfo userInfo;
	/**
	 * Set by LoginToConnServer from the trimmed account field and read later by
	 * BindJsonToUserInfo, so it holds the account of the most recent submit.
	 */
	private String userAccount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a LoginActivity, because replaceFragment,
		// isNetworkState and finish are all called on it.
		mContext = (LoginActivity) getActivity();
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		userInfo = new UserInfo();
		// These views are found through the activity rather than getView(), which works while this
		// fragment's layout is attached to the activity's hierarchy.
		mProgress = (ProgressBar) mContext.findViewById(R.id.login_progress);
		mAccountEt = (EditText) mContext.findViewById(R.id.login_user_edit);
		mPswEt = (EditText) mContext.findViewById(R.id.login_psw_edit);
		TextView register = (TextView) mContext
				.findViewById(R.id.login_register_tx);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Register2 registerView = new Register2();
				// Swaps this fragment for the registration screen through the host activity.
				mContext.replaceFragment(registerView);
			}
		});

		TextView findpsw = (TextView) mContext
				.findViewById(R.id.login_find_psw);
		findpsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.replaceFragment(new FindPSW());
			}
		});

		Button loginBt = (Button) mContext.findViewById(R.id.login_submit_bt);
		loginBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The spinner is shown first; it is hidden again when there is no network, by
				// openDialog, or when the profile step ends.
				mProgress.setVisibility(View.VISIBLE);
				// 判断网络状态
				if (mContext.isNetworkState()) {

					// Type 0 becomes the first comma-separated field of the login request.
					LoginToConnServer(0);
				} else {

					// With no network the spinner is simply hidden and no message is shown.
					mProgress.setVisibility(View.INVISIBLE);

				}

			}
		});
	}

	/**
	 * Shows the R.string.regist_usrname_error text in the shared dialog; unlike openDialog, the
	 * spinner is hidden only when OK is pressed.
	 */
	public void openLoginFailDialog() {

		String dialogStr = getString(R.string.regist_usrname_error);
		String dialogbt = getString(R.string.ok);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(dialogStr);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(dialogbt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mProgress.setVisibility(View.INVISIBLE);
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Builds the login base URL followed by type,account,password,Android and sends it through
	 * HttpTools, with LocalResponse and ResponseError as the callbacks. Example: type 0, account
	 * "tom" and password "a b" give base + "0,tom,a%20b,Android".
	 */
	private void LoginToConnServer(int type) {
		userAccount = mAccountEt.getText().toString().trim();
		String userPSW = mPswEt.getText().toString().trim();
		String userAccountChina = userAccount;
		try {
			// URLEncoder uses form encoding, which turns spaces into "+". The account keeps that
			// form, while the password's "+" is rewritten to %20. A "+" the user typed is already
			// %2B before the replace, so only spaces change.
			userAccountChina = URLEncoder.encode(userAccountChina, "UTF-8");
			userPSW = URLEncoder.encode(userPSW, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlAPI = GetUrl.GetLoginUrl();
		String urlEx = type + "," + userAccountChina + "," + userPSW
				+ ",Android";
		String url = urlAPI + urlEx;

		Log.d("SIMMON", "  url=" + urlAPI);
		// 返回登陆结果
		HttpTools.getInstance().getJSONByVolley(url, new LocalResponse(),
				new ResponseError());
	}

	/**
	 * Hides the spinner at once and shows the login-failure text in the shared dialog; OK only
	 * dismisses it, leaving the form filled in for another try.
	 */
	public void openDialog() {
		mProgress.setVisibility(View.INVISIBLE);
		String dialogStr = getString(R.string.login_fail);
		String dialogbt = getString(R.string.ok);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(dialogStr);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(dialogbt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Second step: requests the profile for the id stored by LocalResponse, with GTUID as the
	 * second comma-separated field.
	 */
	private void getUserInfoFromServer() {
		String urlAPI = GetUrl.GetInfoByID();
		String GTUID = "YOUR_GTUID";
		String urlEx = userInfo.getUserId() + "," + GTUID;
		Log.d("SIMMON", "######userInfo.getUserId()=" + userInfo.getUserId());
		String url = urlAPI + urlEx;
		HttpTools.getInstance().getJSONByVolley(url,
				new GetUserInfoResponse(), new GetUserInfoResponseError());
	}

	/**
	 * Copies each profile key into userInfo, then stores userInfo in the data manager. JSONObject
	 * getters throw on the first missing or mistyped key, so a bad response stops copying partway,
	 * skips storeUserInfo and logs the error.
	 */
	private void BindJsonToUserInfo(final JSONObject jsonObject) {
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
			// Replaces the realName value set above with the account typed in the form.
			userInfo.setUserName(userAccount);

			Log.d("SIMMON", "###########erreo#####" + "userAccount="
					+ userAccount);
			ApplicationController.getInstance().getDataManger()
					.storeUserInfo(userInfo);

		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
			Log.d("SIMMON", "###########erreo#####");
		}
		// Runs whether or not parsing succeeded: it hides the spinner, starts MainActivity, and
		// calls finish() so that Back does not return to the login screen.
		mProgress.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(mContext, MainActivity.class);

		startActivity(intent);
		Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
		mContext.finish();
	}

	// 获取用户信息
	class GetUserInfoResponse implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject mJsonObject) {
			BindJsonToUserInfo(mJsonObject);
		}

	}

	// 获取用户信息失败
	class GetUserInfoResponseError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// A failed profile request clears the logged-in flag that LocalResponse set, while the
			// stored user id stays as set.
			ApplicationController.getInstance().getDataManger().setLoginState(false);
			mProgress.setVisibility(View.INVISIBLE);
			Toast.makeText(mContext, R.string.network_state_error, Toast.LENGTH_SHORT).show();
		}
	}

	// 登陆结果
	class LocalResponse implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			int userId = -1;
			try {
				// A positive result is the user id; zero or a negative value means the server
				// refused the credentials. Example: {"result":42} stores 42 and starts the profile
				// request, while {"result":-1} opens the failure dialog.
				userId = response.getInt("result");
				Log.d("SIMMON", "######userId=" + userId);
				if (userId > 0) {
					userInfo.setUserId(userId);
					ApplicationController.getInstance().getDataManger()
							.setUserId(userId);
					ApplicationController.getInstance().getDataManger()
							.setLoginState(true);
					getUserInfoFromServer();
				} else {
					// 登陆失败
					openDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	class ResponseError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Transport failures such as timeouts or HTTP errors show the same dialog as rejected
			// credentials.
			Log.d("SIMMON", "######arg0=" + arg0);
			openDialog();
		}
	}
}
