/*
 * Holds one lesson of a video album: id, title, file name and folder name, each set separately.
 */
package com.telsavan.util;

/**
 * 视频专辑中的一节课。视频地址为 GetVideoIconUrl() + forderName + "/" + fileName。
 */
public class VideoInstroListItem {

	/**
	 * The id can be set but has no getter.
	 */
	private int id = 0;
	private String title = null;
	private String fileName = null;
	/**
	 * Stays null until setforderName is called, so build the lesson address only after both names
	 * are set.
	 */
	private String forderName = null;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setforderName(String forderName) {
		this.forderName = forderName;
	}

	public String getforderName() {
		return forderName;
	}
}
