/*
 * Shows the question-and-answer conversation between the current user and one trainer, and lets
 * the user post a new question. Each network call runs on its own background thread, which stores
 * or carries its reply and then posts a message to the handler. The handler runs the UI work: code
 * 0 binds the fetched list, code 1 handles a send reply, and code 2 applies a mark-read reply. A
 * list fetch starts when the activity is created and again after each successful send. A
 * successful bind starts the mark-read call, which lowers the app-wide message counter.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.QuestionTrainerActivity;
import com.telsavan.R;
import com.telsavan.adapter.ChatMsgViewAdapter;
import com.telsavan.http.HttpTools;
import com.telsavan.http.NetUtils;
import com.telsavan.util.GetUrl;
import com.telsavan.view.ChatMsgEntity;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint check on the non-default constructor; trainerId and imageUrl
 * are also kept in the arguments Bundle, so the framework can re-create the fragment with the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class QuestionDialogFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = "QuestionDialogFragment";
	/**
	 * Stays 0 until the constructor or the arguments Bundle sets it; it is appended to both GET
	 * URLs and placed in the POST body.
	 */
	private int trainerId = 0;
	/**
	 * Null until the first list is parsed; each bind replaces it with a new list instead of
	 * appending.
	 */
	private List<ChatMsgEntity> mDataArrays;

	private String imageUrl;

	private ListView list;
	private EditText sendEt;
	private Button sendBt;
	private String userId;
	/**
	 * Set in onClick before the send thread starts and cleared by the handler on every outcome, so
	 * only one send runs at a time.
	 */
	private boolean isSending = false;

	/**
	 * Written by the list thread, then read and reset to null by handler case 0; a failed fetch
	 * leaves it null, so nothing is rebound.
	 */
	private String JSONResult;
	// The send can overlap the list fetch, so it keeps its own reply; each mark-read reply comes
	// in its own message, since a second mark-read can overlap the first.
	private String sendResult;

	/**
	 * Assigned in onCreateView; the cast requires the host to be a QuestionTrainerActivity.
	 */
	private QuestionTrainerActivity activity;

	public QuestionDialogFragment() {
	}

	public QuestionDialogFragment(int trainerId, String imageUrl) {
		this.trainerId = trainerId;
		this.imageUrl = imageUrl;
		Bundle args = new Bundle();
		args.putInt("trainerId", trainerId);
		args.putString("imageUrl", imageUrl);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null imageUrl means the no-argument constructor was used, so both fields are restored
		// from the arguments.
		if (imageUrl == null) {
			trainerId = getArguments().getInt("trainerId");
			imageUrl = getArguments().getString("imageUrl");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_trainer_dialog_fragment,
				container, false);
		activity = (QuestionTrainerActivity) getActivity();

		SubHeaderView sub_header = (SubHeaderView) view
				.findViewById(R.id.sub_header);
		String title = getString(R.string.question_dialog_title);
		sub_header.setTitle(title);
		sub_header.setViewFragmentManger(activity);

		list = (ListView) view.findViewById(R.id.dialog_list);
		sendEt = (EditText) view.findViewById(R.id.et_sendmessage);

		sendBt = (Button) view.findViewById(R.id.btn_send);
		sendBt.setOnClickListener(this);

		// A re-created view starts with sending allowed.
		isSending = false;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here and not in the constructor; both URLs and the POST body use this string form.
		userId = String.valueOf(ApplicationController.getInstance()
				.getDataManger().getUserId());
		// Without a network, no fetch starts and the list stays empty.
		if (activity.isNetworkState()) {
			startConnectServer();
		}
	}

	private void updateListDate() {
		// A new adapter is built for each bind rather than refreshing the old one.
		ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(activity,
				mDataArrays, imageUrl);
		list.setAdapter(adapter);
	}

	// /////////////////////////////////////////获取列表//////////////////////////////////////////
	// 与服务器建立连接
	private void startConnectServer() {
		new Thread() {
			public void run() {
				try {
					InitThisView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler always runs; JSONResult is then
				// still null and case 0 does nothing.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void InitThisView() throws IOException {

		String urlAPI = GetUrl.GetTrainerAskList();
		// The two ids are joined with a comma after the base URL; for example, user 12 and trainer
		// 7 give base + "12,7".
		String url = urlAPI + userId + "," + trainerId;
		Log.d("SIMMON", " QuestionDialogFragment  url=" + url);

		try {
			JSONResult = HttpTools.getInstance().getJSONArray(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindList(String mJsonObject) {
		try {
			// Expects an array of objects with ID, createTime, type and words; a missing key
			// throws, so neither the adapter update nor the mark-read call happens.
			JSONArray datas = new JSONArray(mJsonObject);
			mDataArrays = new ArrayList<ChatMsgEntity>();
			for (int i = 0; i < datas.length(); i++) {
				ChatMsgEntity item = new ChatMsgEntity();
				item.setId(datas.getJSONObject(i).getInt("ID"));
				item.setDate(datas.getJSONObject(i).getString("createTime"));
				item.setMsgType(datas.getJSONObject(i).getInt("type"));
				item.setText(datas.getJSONObject(i).getString("words"));
				mDataArrays.add(item);
			}

			updateListDate();
			
			// Mark-read starts only after the list has been shown.
			startConnectServerToFlagRead();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String getCreateJson() {
		String content = null;
		// The pattern holds Chinese date characters and trailing spaces; the time comes from the
		// device clock.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		// The field is read again here, so the body holds whatever text it contains when the send
		// thread runs.
		String words = sendEt.getText().toString().trim();
		JSONObject ClientKey = new JSONObject();
		try {
			// Every question sent here has ID 0 and type 0.
			ClientKey.put("ID", 0);
			ClientKey.put("userID", userId);
			ClientKey.put("trainerID", trainerId);
			ClientKey.put("createTime", time);
			ClientKey.put("words", words);
			ClientKey.put("type", 0);
			content = String.valueOf(ClientKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	// 与服务器建立连接
	private void SendMsgToConnServer() {
		new Thread() {
			public void run() {
				try {
					initDataFromNet();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Posted even when the request threw; sendResult is then usually null, and the
				// handler shows the network error.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();
	}

	private void initDataFromNet() throws IOException {
		String urlAPI = GetUrl.GetTrainerAsk();
		String content = getCreateJson();
		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect step has a 5-second limit; no read timeout is set.
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("ser-Agent", "Fiddler");
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream os = conn.getOutputStream();
		// getBytes() uses the platform default charset.
		os.write(content.getBytes());
		os.close();
		// Any other status leaves sendResult as it was.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			sendResult = NetUtils.readString(is);
		}
	}

	private void BindNewsData(String strJSON) {
		try {
			// The reply is an object whose "result" must parse as an int; 1 means success.
			String result_str = new JSONObject(strJSON).getString("result");
			int result = Integer.valueOf(result_str);
			// Cleared before branching, so a failed send also allows a retry.
			isSending = false;
			if (result == 1) {
				sendEt.setText("");

				Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
				// Reloading makes the new question appear in the list.
				startConnectServer();
			} else {
				Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			isSending = false;
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Created when the fragment is constructed, so messages run on that thread's Looper, normally
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // update list

				if (JSONResult != null) {
					bindList(JSONResult);
					// Cleared so a later failed fetch cannot rebind old data.
					JSONResult = null;
				}
				break;
			// No break here, so control continues into case 2; a send message carries no
			// mark-read reply in obj, so nothing more is bound.
			case 1:
				if (sendResult != null) {
					BindNewsData(sendResult);
					sendResult = null;
				} else {
					// A null reply means a non-200 status or an exception, so sending is enabled
					// again.
					isSending = false;
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
			case 2:
				if (msg.obj != null) {
					BindReadMsgData((String) msg.obj);
				}
				break;
			}
		}
	};

	// /////////////////点击事件/////////////////
	@Override
	public void onClick(View arg0) {
		// Trimmed, so a question with only whitespace counts as empty.
		String words = sendEt.getText().toString().trim();
		if ("".equals(words)) {
			Toast.makeText(activity, "提问不能为空。", Toast.LENGTH_SHORT).show();
		} else if (activity.isNetworkState()) {
			if (!isSending) {
				isSending = true;
				SendMsgToConnServer();
			} else {
				Toast.makeText(activity, "正在发送请稍等.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started.
		MobclickAgent.onPageEnd("Question trainer");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Question trainer");
	}

	// 与服务器建立连接
	private void startConnectServerToFlagRead() {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// obj stays null if the call fails, and case 2 then skips the binding.
					message.obj = InitReadView();
				} catch (IOException e) {
					e.printStackTrace();
				}
				message.what = 2;
				handler.sendMessage(message);
			}
		}.start();
	}

	private String InitReadView() throws IOException {

		String urlAPI = GetUrl.GetMsgReadedUrl();
		String url = urlAPI + userId + "," + trainerId;
		Log.d("SIMMON", "aaaDDDDaa  JSONResult=" + JSONResult);
		String readResult = null;
		try {
			// Uses the same GET helper as the list fetch; its reply is a single object, not an
			// array.
			readResult = HttpTools.getInstance().getJSONArray(url);
			Log.d("SIMMON", "aaaaa  readResult=" + readResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readResult;
	}

	private void BindReadMsgData(String strJSON) {
		try {
			String result_str = new JSONObject(strJSON).getString("result");
			Log.d("SIMMON", "bbbb  result_str="+result_str);
			int result = Integer.valueOf(result_str);
			// The result is the number of answers just read; the counter drops by it, never
			// below zero. For example, counter 3 with result 5 becomes 0.
			if (result > 0) {
				int count = ApplicationController.getInstance().getDataManger()
						.getMsgCounter();
				// The counter is lowered only when it is already positive.
				if (count > 0) {
					ApplicationController.getInstance().getDataManger()
							.setMsgCounter(Math.max(0, count - result));
				}
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
}
