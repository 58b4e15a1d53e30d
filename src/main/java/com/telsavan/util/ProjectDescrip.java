/*
 * Holds one exercise's description as plain fields set one by one: breathing, effect, unit, key
 * points, place, calories per unit, name and demo media file. Nothing is derived from them.
 */
package com.telsavan.util;

/**
 * 锻炼项目的说明：名称、要点、效果、呼吸方法、单位消耗的热量和演示视频文件名。
 */
public class ProjectDescrip {

	private String breathe = null;
	private String effect = null;
	/**
	 * theUnit and place can be set but have no getters.
	 */
	private String theUnit = null;
	private String point = null;
	private String place = null;
	/**
	 * A double, starting at 0 until setcal is called.
	 */
	private double cal = 0;
	private String name = null;
	private String mediaFile = null;

	public void setbreathe(String breathe) {
		this.breathe = breathe;
	}

	public String getbreathe() {
		return breathe;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getEffect() {
		return effect;
	}

	public void settheUnit(String unit) {
		this.theUnit = unit;
	}

	public void setpoint(String point) {
		this.point = point;
	}

	public String getpoint() {
		return point;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setcal(double cal) {
		this.cal = cal;
	}

	public double getcal() {
		return cal;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setmediaFile(String file) {
		this.mediaFile = file;
	}

	public String getmediaFile() {
		return mediaFile;
	}
}
