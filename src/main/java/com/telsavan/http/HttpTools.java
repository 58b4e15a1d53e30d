/*
 * Keeps one shared HttpTools and offers two ways to GET from the server, both trimming the address
 * first. getJSONArray blocks on an HttpURLConnection and returns the body text through
 * NetUtils.readString. getJSONByVolley queues a Volley request on the application-wide queue and
 * returns at once, so the answer arrives later through the listeners.
 */
package com.telsavan.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telsavan.ApplicationController;

/**
 * 网络请求工具（单例）。
 */
public class HttpTools {

	/**
	 * Created on the first getInstance call; it holds no other state.
	 */
	private static HttpTools instance;

	private HttpTools() {
	}

	/**
	 * Synchronized, so two threads making the first call still share one instance.
	 */
	public static synchronized HttpTools getInstance() {
		if (instance == null) {
			instance = new HttpTools();
		}
		return instance;
	}

	/**
	 * 同步 GET 请求，返回服务器返回的文本（JSON 数组或对象）。须在子线程中调用。
	 * 
	 * @throws IOException 连接失败或返回码不是 200
	 */
	public String getJSONArray(String url) throws IOException {
		// Some URLs from GetUrl start with a space.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
		try {
			// Both timeouts are in milliseconds; a timeout raises an IOException, which the caller
			// sees through the throws clause.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// Any code other than 200 throws, including other 2xx codes such as 204.
			if (code != 200) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				return NetUtils.readString(is);
			} finally {
				// The stream closes in the inner finally, before the outer finally disconnects.
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 异步 GET 请求一个 JSON 对象，回调在主线程执行。
	 */
	public void getJSONByVolley(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The null body keeps this a plain GET; Volley parses the reply into a JSONObject for the
		// listener.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.trim(), null,
				listener, errorListener);
		ApplicationController.getInstance().getRequestQueue().add(request);
	}
}
