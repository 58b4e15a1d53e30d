/*
 * Reads an input stream to its end, as bytes or as a string, returning null when reading fails.
 */
package com.telsavan.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NetUtils {
	/**
	 * 根据输入流返回一个字节数组
	 * */
	public static byte[] readBytes(InputStream is) {
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies up to 1024 bytes per read until read returns -1; the caller keeps the stream
			// and must close it.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据输入流返回一个字符串，读取失败时返回null
	 * */
	public static String readString(InputStream is) {
		byte[] bytes = readBytes(is);
		if (bytes == null) {
			return null;
		}
		// Decodes with the platform default charset.
		return new String(bytes);
	}
}
