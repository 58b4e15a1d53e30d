/*
 * Holds one news entry's id, title and thumbnail name; the getter adds the news thumbnail prefix
 * from GetUrl to the stored name.
 */
package com.telsavan.util;

/**
 * 健身资讯列表中的一条新闻。
 */
public class HealthNews {

	private String thumb = null;
	private String title = null;
	private String newsId = null;

	public void setThumbUrl(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * 缩略图的完整地址
	 */
	public String getThumbUrl() {
		// Set stores the bare name but get returns the prefixed address, so passing this result
		// back to setThumbUrl doubles the prefix; an unset thumb gives the prefix followed by
		// "null".
		return GetUrl.GetNewsThumbIconUrl() + thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNewsId(String id) {
		this.newsId = id;
	}

	public String getNewsId() {
		return newsId;
	}
}
