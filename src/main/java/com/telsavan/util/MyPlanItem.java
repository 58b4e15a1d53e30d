/*
 * Holds one entry of the user's plan list: ids, name, remark, a progress count and seven public
 * day flags.
 */
package com.telsavan.util;

/**
 * "我的计划"中的一项。week1..week7 为周一到周日是否安排（1 = 安排）。
 */
public class MyPlanItem {

	private String GUID = null;
	private int planId = 0;
	private String planName = null;
	/**
	 * counterDays and planDays have no getters; they are read only through GetDaysCounts.
	 */
	private int counterDays = 0;
	private int planDays = 0;
	private String remark = null;

	/**
	 * The day flags are public fields that callers read and write directly, with no setters or
	 * range checks.
	 */
	public int week1 = 0;
	public int week2 = 0;
	public int week3 = 0;
	public int week4 = 0;
	public int week5 = 0;
	public int week6 = 0;
	public int week7 = 0;

	public void setGUID(String guid) {
		this.GUID = guid;
	}

	public String getGUID() {
		return GUID;
	}

	public void setPlanId(int id) {
		this.planId = id;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanName(String name) {
		this.planName = name;
	}

	public String getPlanName() {
		return planName;
	}

	public void setCounterDays(int days) {
		this.counterDays = days;
	}

	public void setPlanDays(int days) {
		this.planDays = days;
	}

	/**
	 * 已完成天数/计划总天数，例如 "3/30天"。
	 */
	public String GetDaysCounts() {
		// With nothing set this gives "0/0天", because both counts start at 0.
		return counterDays + "/" + planDays + "天";
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
}
