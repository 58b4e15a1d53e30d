/*
 * Holds one trainer's profile. The single stored photo name gives two addresses, a thumbnail and a
 * large photo, each with its own GetUrl prefix.
 */
package com.telsavan.util;

import java.io.Serializable;

/**
 * 教练信息。
 */
public class TrainerInfo implements Serializable {

	private int Id = 0;
	private String mTrainerName = null;
	private String goodAt = null;
	private String honor = null;
	/**
	 * Stores the bare file name; passing either prefixed getter's result back to setphoto would
	 * double the prefix.
	 */
	private String photo = null;
	private String position = null;
	/**
	 * sortId and motto can be set but have no getters.
	 */
	private int sortId = 0;
	private String motto = null;

	public void setId(int id) {
		this.Id = id;
	}

	public int getId() {
		return Id;
	}

	public void setTrainerName(String name) {
		this.mTrainerName = name;
	}

	public String getTrainerName() {
		return mTrainerName;
	}

	public void setgoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getgoodAt() {
		return goodAt;
	}

	public void sethonor(String honor) {
		this.honor = honor;
	}

	public String getHonor() {
		return honor;
	}

	public void setphoto(String phot) {
		this.photo = phot;
	}

	/**
	 * 照片缩略图的完整地址
	 */
	public String getphoto() {
		return GetUrl.GetTrainerThumbPhotoUrl() + photo;
	}

	/**
	 * 大照片的完整地址
	 */
	public String getDaphoto() {
		// Uses the same name as getphoto with a different prefix; an unset photo gives the prefix
		// followed by "null".
		return GetUrl.GetTrainerPhotoUrl() + photo;
	}

	public void setPosition(String pos) {
		this.position = pos;
	}

	public String getPosition() {
		return position;
	}

	public void setSortId(int id) {
		this.sortId = id;
	}

	public void setmotto(String motto) {
		this.motto = motto;
	}
}
