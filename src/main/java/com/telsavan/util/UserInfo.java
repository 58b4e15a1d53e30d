/*
 * Holds the signed-in user's profile and login state, and is Serializable. Some fields are public,
 * such as the GUID, phone, address, remark and platform; the rest are private behind getters and
 * setters. Numbers start at -1 and strings at "", so a form can tell which fields are still unset.
 */
package com.telsavan.util;

import java.io.Serializable;

/**
 * 用户信息。
 * 新建时字符串为 ""、数值为 -1（表示"未填写"，注册页据此检查），性别默认"男"。
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed version id, so an object written by one build reads back in another as long as the
	 * fields still match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The public string fields start at "" rather than null, so callers can compare them without a
	 * null check.
	 */
	public String GUID = "";
	public String _phone = "";
	public String _addressprovince = "";
	public String _addresscity = "";
	public String _addressarea = "";
	public String _addressdetail = "";
	public String _remark = "";
	/**
	 * Defaults to "Android" and is never changed by code in this class.
	 */
	public String _platform = "Android";

	/**
	 * False until setLoginState is called; the class does not tie it to userId.
	 */
	private boolean loginState = false;
	/**
	 * -1 means no id has been set yet.
	 */
	private int userId = -1;
	private String loginName = "";
	private String password = "";
	private String userName = "";
	private String sex = "男";
	/**
	 * -1 marks birth year, height, weight and target weight as not filled in; the setters accept
	 * any int, including -1.
	 */
	private int birthyear = -1;
	private int bodyHeight = -1;
	private int bodyWeight = -1;
	private int targetWeight = -1;
	private String preferenceplace = "";
	private String aim = "";
	private String intensity = "";
	private String avatar = "";

	public boolean getLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public void setBirthyear(int birthyear) {
		this.birthyear = birthyear;
	}

	public int getBodyHeight() {
		return bodyHeight;
	}

	public void setBodyHeight(int bodyHeight) {
		this.bodyHeight = bodyHeight;
	}

	public int getBodyWeight() {
		return bodyWeight;
	}

	public void setBodyWeight(int bodyWeight) {
		this.bodyWeight = bodyWeight;
	}

	public int getTargetWeight() {
		return targetWeight;
	}

	/**
	 * The setter is spelled setTargetweight, while its getter is getTargetWeight.
	 */
	public void setTargetweight(int targetWeight) {
		this.targetWeight = targetWeight;
	}

	public String getPreferenceplace() {
		return preferenceplace;
	}

	public void setPreferenceplace(String preferenceplace) {
		this.preferenceplace = preferenceplace;
	}

	public String getAim() {
		return aim;
	}

	public void setAim(String aim) {
		this.aim = aim;
	}

	public String getIntensity() {
		return intensity;
	}

	public void setintensity(String intensity) {
		this.intensity = intensity;
	}

	public String getavatar() {
		return avatar;
	}

	public void setavatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * These accessors reach the same public fields that callers can also read and write directly.
	 */
	public String get_addressprovince() {
		return _addressprovince;
	}

	public void set_addressprovince(String addressprovince) {
		this._addressprovince = addressprovince;
	}

	public String get_addresscity() {
		return _addresscity;
	}

	public void set_addresscity(String addresscity) {
		this._addresscity = addresscity;
	}
}
