/*
 * Sends one file as a single multipart/form-data part over a blocking HttpURLConnection. It writes
 * the part header, streams the file bytes, closes with the end boundary and reads the reply
 * through NetUtils.readString. Any failure, or a code other than 200, gives null instead of an
 * exception.
 */
package com.telsavan.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import android.util.Log;

import com.telsavan.http.NetUtils;

/**
 * 文件上传：以 multipart/form-data 方式 POST 一个文件。
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传文件。表单字段名和文件名都是文件本身的名字（服务器据此识别用户，例如 "12.jpg"）。
	 * 须在子线程中调用。
	 * 
	 * @return 返回码为 200 时返回服务器返回的内容，否则返回 null
	 */
	public static String uploadFile(File file, String requestUrl) {
		// A random UUID is used as the boundary, so it is very unlikely to appear inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// Getting the output stream opens the connection, so every request property must be
			// set before this line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			String name = file.getName();
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(name)
					.append("\"; filename=\"").append(name).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			// This blank line ends the part headers; the file bytes start right after it.
			head.append(LINE_END);
			// The header is encoded as UTF-8, so non-ASCII file names reach the server as UTF-8
			// bytes.
			dos.write(head.toString().getBytes("UTF-8"));

			InputStream is = new FileInputStream(file);
			try {
				// Copies 1024 bytes at a time, so the whole file never has to sit in memory.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					dos.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			dos.write(LINE_END.getBytes());
			// The closing delimiter is "--" + boundary + "--"; without it the server would not see
			// the body end.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			dos.flush();
			// The body must be finished and closed before getResponseCode sends it and waits for
			// the reply.
			dos.close();

			int code = conn.getResponseCode();
			Log.d(TAG, "response code=" + code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				try {
					return NetUtils.readString(input);
				} finally {
					input.close();
				}
			}
		} catch (Exception e) {
			// Any exception, whether I/O, a bad URL or a missing file, is printed here and the
			// method falls through to return null.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so the connection is always released.
				conn.disconnect();
			}
		}
		return null;
	}
}
