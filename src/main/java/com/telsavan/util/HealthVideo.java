/*
 * Holds one video album: thumbnail name, title, id, intro and a count. It is Serializable, and its
 * fields are strings and an int, so they are all written along with it.
 */
package com.telsavan.util;

import java.io.Serializable;

/**
 * 健身视频专辑。
 */
public class HealthVideo implements Serializable {

	private String thumb = null;
	private String title = null;
	private String videoId = null;
	private String intro = null;
	/**
	 * Starts at 0 and changes only through setsumCounter.
	 */
	private int sumCounter = 0;

	public void setThumbUrl(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * 缩略图的完整地址（与课程视频同在 lesson_vedio 目录下）
	 */
	public String getThumbUrl() {
		// As with the other items, the stored value is the bare name and the getter adds the
		// prefix; an unset thumb yields the prefix followed by "null".
		return GetUrl.GetVideoIconUrl() + thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setVideoId(String id) {
		this.videoId = id;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setintro(String intro) {
		this.intro = intro;
	}

	public String getintro() {
		return intro;
	}

	public void setsumCounter(int count) {
		this.sumCounter = count;
	}

	public int getsumCounter() {
		return sumCounter;
	}
}
