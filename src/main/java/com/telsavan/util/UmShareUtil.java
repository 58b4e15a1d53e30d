/*
 * Shares a ShareEntry as plain text through the Android share chooser; configPlatforms does
 * nothing.
 */
package com.telsavan.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享工具：通过系统的分享面板分享一个网页链接（标题 + 地址）。
 */
public class UmShareUtil {

	/**
	 * 配置分享平台。系统分享面板会列出所有能接收文本的应用，
	 * 所以这里不需要逐个注册平台。
	 */
	public static void configPlatforms(Activity activity) {
	}

	/**
	 * 分享网页：标题、链接和图片地址（如有）作为纯文本发给用户选择的应用。
	 */
	public static void shareWebSite(Activity activity, ShareEntry entry) {
		// A null title becomes "", so the text and the subject never hold "null".
		String title = entry.getsTitle() == null ? "" : entry.getsTitle();
		String url = entry.getsTargetUrl();
		String image = entry.getsImageUrl();
		// An entry whose link was never set is shared with its image address instead.
		if (url == null) {
			url = image;
			image = null;
		}
		// For example, title "A", link "u" and image "i" give "A\nu\ni". With no link the image
		// takes its place, giving "A\ni", and with neither the text is just "A".
		String text = url == null ? title : title + "\n" + url;
		if (image != null) {
			text = text + "\n" + image;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks the user to pick an app each time, instead of using a remembered
		// default.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
