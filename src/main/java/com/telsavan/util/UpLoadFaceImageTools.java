/*
 * Checks whether external storage is mounted by comparing Environment's state string with
 * MEDIA_MOUNTED; a read-only mount counts as not mounted.
 */
package com.telsavan.util;

import android.os.Environment;

/**
 * 上传头像用到的工具方法。
 */
public class UpLoadFaceImageTools {

	/**
	 * 检查是否存在 SD 卡（外部存储已挂载）
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
