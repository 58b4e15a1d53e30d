/*
 * Holds one exercise within a plan: its string ID and int ids, group and number with their unit,
 * the three type tags and a finished flag. Every field is filled through its setter, except
 * myPlanID, which is a public field that stays null until assigned directly.
 */
package com.telsavan.util;

/**
 * 计划中的一个锻炼项目。
 */
public class PlanItem {

	/**
	 * This ID is a String, while fitID, planID and sortID are ints.
	 */
	private String ID = null;
	private int fitID = 0;
	private String planContent = null;
	private int planID = 0;
	/**
	 * sortID can be set but has no getter.
	 */
	private int sortID = 0;
	private int theGroup = 0;
	private int theNumber = 0;
	private String theUnit = null;
	private String planName = null;
	private String type_match = null;
	private String type_place = null;
	private String type_part = null;
	/**
	 * Starts at 0; sethasFinished stores any int without checking it.
	 */
	private int hasFinished = 0;

	/**
	 * 我的计划中的记录 ID（提交锻炼记录时使用）
	 */
	public String myPlanID = null;

	public void setID(String id) {
		this.ID = id;
	}

	public String getID() {
		return ID;
	}

	public void setfitID(int id) {
		this.fitID = id;
	}

	public int getfitID() {
		return fitID;
	}

	public void setPlanContent(String content) {
		this.planContent = content;
	}

	public String getPlanContent() {
		return planContent;
	}

	public void setplanID(int id) {
		this.planID = id;
	}

	public int getplanID() {
		return planID;
	}

	public void setsortID(int id) {
		this.sortID = id;
	}

	public void settheGroup(int group) {
		this.theGroup = group;
	}

	public int gettheGroup() {
		return theGroup;
	}

	public void settheNumber(int number) {
		this.theNumber = number;
	}

	public int gettheNumber() {
		return theNumber;
	}

	public void settheUnit(String unit) {
		this.theUnit = unit;
	}

	public String gettheUnit() {
		return theUnit;
	}

	public void setplanName(String name) {
		this.planName = name;
	}

	public String getPlanName() {
		return planName;
	}

	public void setType_match(String match) {
		this.type_match = match;
	}

	public String getType_match() {
		return type_match;
	}

	public void setType_place(String place) {
		this.type_place = place;
	}

	public String getType_place() {
		return type_place;
	}

	public void settype_part(String part) {
		this.type_part = part;
	}

	public String getType_part() {
		return type_part;
	}

	public void sethasFinished(int finished) {
		this.hasFinished = finished;
	}

	public int gethasFinished() {
		return hasFinished;
	}
}
