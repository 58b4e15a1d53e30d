/*
 * Holds one article's ID and title as strings; both stay null until set, and the setters do no
 * checking.
 */
package com.telsavan.util;

/**
 * 基础知识（或常见问题、收藏）列表中的一篇文章。
 */
public class BaseKnowlegeItem {

	private String ID = null;
	private String title = null;

	public void setID(String id) {
		this.ID = id;
	}

	public String getID() {
		return ID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
