/*
 * Sends a feedback title and text to the server and reports the outcome in a dialog. The submit
 * tap checks that both fields are non-empty, shows the progress bar and, when the network is up,
 * starts a thread that POSTs the JSON from getCreateJson and keeps a 200 response body in
 * JSONResult. The thread then messages the handler, which on the main thread hides the progress
 * bar and either parses the body through BindFeedbackResult or shows a network error toast.
 * openDialog shows the result; -100 means success and -200 empty input.
 */
package com.telsavan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.http.NetUtils;
import com.telsavan.util.GetUrl;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CallUsFragment extends Fragment {
	private View submitView;
	private ImageView submit_cancel;
	private EditText editContent;
	private MainActivity activity;
	private EditText editTitle;
	private ProgressBar mProgress;
	/**
	 * Shared by the POST thread and the handler; cleared after each parse so a later failed
	 * submission cannot reuse an earlier body.
	 */
	private String JSONResult;
	/**
	 * A single Dialog reused by every openDialog call; its content view is replaced each time.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.call_us_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		dialog =  new Dialog(activity, R.style.Theme_dialog);
		mProgress = (ProgressBar) activity.findViewById(R.id.m_progress);
		submit_cancel = (ImageView) activity.findViewById(R.id.submit_cancel);
		submit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.backToHome();
			}
		});

		editTitle = (EditText) activity
				.findViewById(R.id.submit_msg_to_us_title);
		editContent = (EditText) activity
				.findViewById(R.id.submit_msg_to_us);

		submitView = activity
				.findViewById(R.id.submit_question_to_us);
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Trimmed, so a field holding only spaces counts as empty and opens the failure
				// dialog with -200.
				String title = editTitle.getText().toString().trim();
				String feedback = editContent.getText().toString().trim();

				if ("".equals(title) || "".equals(feedback)) {
					openDialog(-200);

				} else {
					mProgress.setVisibility(View.VISIBLE);
					if (activity.isNetworkState()) {
						FeedbackConnServer();
					} else {
						// With no network the progress bar is hidden again and nothing is sent,
						// with no message shown.
						mProgress.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d("MQJ", " handler   ");
			switch (msg.what) {
			case 0:
				mProgress.setVisibility(View.INVISIBLE);
				if (JSONResult != null) {
					Log.d("MQJ", " handler  3 ");
					BindFeedbackResult(JSONResult);
					JSONResult = null;
				} else {
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}

		};
	};
	
	private void FeedbackConnServer() {
		new Thread() {
			public void run() {
				try {
					initDataFromNet();
				} catch (IOException e) {
					e.printStackTrace();

				}
				// Sent whatever happened, so the progress bar is always hidden afterwards, and a
				// failure (no result) shows the network error toast.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);

			}
		}.start();

	}
	private void initDataFromNet()
			throws IOException {
		String urlAPI = GetUrl.FeedbackUrl();
		String content = getCreateJson();
		Log.d("MQJ", " initDataFromNet  1 urlAPI= " + urlAPI);
		Log.d("MQJ", " initDataFromNet  2 content= " + content);
		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Allows 5000 ms to establish the connection.
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("ser-Agent", "Fiddler");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("contentType", "utf-8");

		try {
			OutputStream os = conn.getOutputStream();
			try {
				// String.getBytes() here encodes with the platform default charset.
				os.write(content.getBytes());
			} finally {
				// Closed in finally so the stream is released even when the write throws.
				os.close();
			}
			// Only a 200 response fills JSONResult; any other status leaves it null and the handler
			// hides the progress bar and shows the network error toast.
			if (conn.getResponseCode() == 200) {
				Log.d("MQJ", " JSONResult= " + JSONResult);
				InputStream is = conn.getInputStream();
				JSONResult = NetUtils.readString(is);
				is.close();
			}
		} finally {
			// Runs on success and on any exception, so the connection is always released; an
			// IOException still reaches the thread's catch, after which the handler message is
			// sent.
			conn.disconnect();
		}
	}
	
	private void BindFeedbackResult(String strJSON) {

		String result_str;
		try {
			Log.d("MQJ", " handler  3 strJSON= " + strJSON);
			JSONObject rootObject = new JSONObject(strJSON);
			result_str = rootObject.getString("result");
			// A "result" of "1" opens the success dialog; any other number, such as "0", shows the
			// failure toast.
			int result = Integer.valueOf(result_str);
			if (result == 1) {
				openDialog(-100);

			} else {
				Toast.makeText(activity, "提交失败，请重新提交。", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (JSONException e) {
			// A malformed body or a missing "result" key is only logged; the user sees the
			// progress bar hidden and nothing else.
			Log.e("JSON Error: ", e.toString());
		}
	}
	
	/**
	 * Reads the same trimmed fields as the submit check and adds the stored user id, returning the
	 * text of a JSON object with keys userID, title and feedback. If a put throws, null is
	 * returned.
	 */
	private String getCreateJson() {
		String content = null;
		String title = editTitle.getText().toString().trim();
		String feedback = editContent.getText().toString().trim();
		JSONObject ClientKey = new JSONObject();
		try {
			ClientKey.put("userID", ApplicationController.getInstance()
					.getDataManger().getUserId());
			ClientKey.put("title",title);
			ClientKey.put("feedback", feedback);
			content = String.valueOf(ClientKey);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	
	/**
	 * -100 shows the success text and, on OK, also returns home; any other value, such as -200,
	 * shows the failure text and OK only closes the dialog.
	 */
	public void openDialog(final int result) {
		String dialogStr = getString(R.string.feedback_fail);
		String dialogbt = "好的";
		if(result == -100){
			dialogStr = getString(R.string.feedback_sucess);
		}
		View view =  LayoutInflater.from(activity).inflate(R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(dialogStr);
		
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(dialogbt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (result == -100) {
					activity.backToHome();
				}
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}
	@Override
	public void onPause() {
		super.onPause();
		// Same page name as onPageStart in onResume so the analytics calls pair up.
		MobclickAgent.onPageEnd("lianxi kefu US");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("lianxi kefu US");
	}

}
