/*
 * Holds what one share needs. The id, title and image are fixed by the constructor, and the target
 * link is set afterwards.
 */
package com.telsavan.util;

import java.io.Serializable;

/**
 * 一次分享的内容：内容 ID、标题、图片地址（可为 null）和链接地址。
 */
public class ShareEntry implements Serializable {

	private String sId = null;
	private String sTitle = null;
	private String sImageUrl = null;
	/**
	 * Stays null until setsTargetUrl is called; UmShareUtil then shares the image address in its
	 * place.
	 */
	private String sTargetUrl = null;

	public ShareEntry(String id, String title, String imageUrl) {
		this.sId = id;
		this.sTitle = title;
		this.sImageUrl = imageUrl;
	}

	public String getsId() {
		return sId;
	}

	public String getsTitle() {
		return sTitle;
	}

	public String getsImageUrl() {
		return sImageUrl;
	}

	public void setsTargetUrl(String url) {
		this.sTargetUrl = url;
	}

	public String getsTargetUrl() {
		return sTargetUrl;
	}
}
