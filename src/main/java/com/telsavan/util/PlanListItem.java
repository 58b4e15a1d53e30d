/*
 * Holds one plan from the plan list: id, name, GUID, part, place and match tags, thumbnail, like
 * count and remark. All values come in through setters; only the thumbnail getter changes what it
 * returns.
 */
package com.telsavan.util;

/**
 * 健身方案列表中的一个方案。
 */
public class PlanListItem {

	private int id = 0;
	private String planName = null;
	private String GUID = null;
	private String type_part = null;
	private String type_place = null;
	private String thumb = null;
	private String type_match = null;
	/**
	 * Written through setcounterLiket and read through getcounterLike.
	 */
	private int counterLike = 0;
	private String remark = null;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setplanName(String name) {
		this.planName = name;
	}

	public String getplanName() {
		return planName;
	}

	public void setGUID(String guid) {
		this.GUID = guid;
	}

	public String getGUID() {
		return GUID;
	}

	public void settype_part(String part) {
		this.type_part = part;
	}

	public String getType_part() {
		return type_part;
	}

	public void setType_place(String place) {
		this.type_place = place;
	}

	public String getType_place() {
		return type_place;
	}

	public void setthumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * 缩略图的完整地址
	 */
	public String getthumb() {
		// Adds the plan list icon prefix to the bare stored name, so feeding this result back into
		// setthumb doubles the prefix; an unset thumb gives the prefix followed by "null".
		return GetUrl.GetPlanListIcon() + thumb;
	}

	public void setType_match(String match) {
		this.type_match = match;
	}

	public String getType_match() {
		return type_match;
	}

	public void setcounterLiket(int count) {
		this.counterLike = count;
	}

	public int getcounterLike() {
		return counterLike;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
}
