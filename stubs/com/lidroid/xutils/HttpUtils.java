package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for xUtils 2's HttpUtils: send() runs the request on a worker thread over
 * HttpURLConnection and calls the callback on the main thread. With file parameters the body is
 * multipart/form-data (text fields first, then each file as a part named by its parameter, with the
 * file's name as filename); without, it is a url-encoded form. A 2xx answer calls onSuccess with
 * the body text, anything else onFailure.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;
	private static final String CRLF = "\r\n";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * xUtils's send returns an HttpHandler that can cancel the request and calls onStart first;
	 * this one returns nothing, starts a new thread per call and reports only through onSuccess or
	 * onFailure.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestMethod(method.name());
					if (params != null) {
						writeBody(conn, params);
					}
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String body = in == null ? "" : readText(in);
					if (code >= 200 && code < 300) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(code, body));
							}
						});
					} else {
						final String msg = conn.getResponseMessage();
						fail(callBack, new HttpException(code, msg), msg);
					}
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private void fail(final RequestCallBack<String> callBack, final HttpException error,
			final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setDoOutput(true);
		if (params.getFileParams().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return;
		}

		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		// Each part is its header bytes, then the text or file, then CRLF.
		List<byte[]> heads = new ArrayList<byte[]>();
		List<Object> contents = new ArrayList<Object>();
		for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
			heads.add(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
			contents.add((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			heads.add(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
			contents.add(e.getValue());
		}
		byte[] crlf = CRLF.getBytes("UTF-8");
		byte[] end = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");

		long length = end.length;
		for (int i = 0; i < heads.size(); i++) {
			Object c = contents.get(i);
			long size = c instanceof File ? ((File) c).length() : ((byte[]) c).length;
			length += heads.get(i).length + size + crlf.length;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode((int) length);

		OutputStream out = conn.getOutputStream();
		byte[] buf = new byte[8192];
		for (int i = 0; i < heads.size(); i++) {
			out.write(heads.get(i));
			Object c = contents.get(i);
			if (c instanceof File) {
				InputStream in = new FileInputStream((File) c);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) c);
			}
			out.write(crlf);
		}
		out.write(end);
		out.close();
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toString("UTF-8");
	}
}
