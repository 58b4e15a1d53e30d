/*
 * Keeps one app-wide map from user id to UserInfo, plus, for each of the three CommFragment tabs,
 * a count of finished user lookups and a flag saying whether a lookup round is running.
 * setUserTypeUpdate(type, true) opens a round and zeroes that tab's count. Each finished lookup
 * calls updateTypeCount. The caller compares getTypeCount with its own expected total and closes
 * the round with setUserTypeUpdate(type, false).
 */
package com.telsavan.community;

import android.annotation.SuppressLint;

import com.telsavan.community.CommBaseFragment.CommFragment;
import com.telsavan.util.UserInfo;

import java.util.HashMap;

public class UserCache {
	private static UserCache instance = new UserCache();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, UserInfo> userCache = new HashMap<Integer, UserInfo>();
	private int userNewestCount;//最新标签页已经获取到的人数
	private int userHotCount;//最热标签页已经获取到的人数
	private int userMineCount;//我的标签页已经获取到的人数
	private boolean isNewestUpdate;
	private boolean isHotUpdate;
	private boolean isMineUpdate;
	
	public static UserCache getInstance() {
		return instance;
	}
	
	/**
	 * The first UserInfo stored for an id wins; this method never replaces an existing entry, so a
	 * later object with the same id is dropped.
	 */
	public synchronized void putUserInfo(UserInfo userInfo) {
		Integer key = userInfo.getUserId();
		if (!userCache.containsKey(key)) {
			userCache.put(key, userInfo);
		}
	}
	
	/**
	 * Returns null for an id that was never cached.
	 */
	public UserInfo getUserInfo(int userID) {
		Integer key = userID;
		if (userCache.containsKey(key)) {
			return userCache.get(key);
		}
		
		return null;
	}
	
	public void updateTypeCount(CommFragment type) {
		switch (type) {
		case CommNewest:
			userNewestCount++;
			break;
		case CommHottest:
			userHotCount++;
			break;
		case CommMine:
			userMineCount++;
			break;
		}
	}
	
	public int getTypeCount(CommFragment type) {
		int count = 0;
		switch (type) {
		case CommNewest:
			count = userNewestCount;
			break;
		case CommHottest:
			count = userHotCount;
			break;
		case CommMine:
			count = userMineCount;
			break;
		}
		
		return count;
	}
	
	/**
	 * Opening and closing a round both reset the tab's count to zero, so counts never carry over
	 * from one round to the next.
	 */
	public void setUserTypeUpdate(CommFragment type, boolean start) {
		switch (type) {
		case CommNewest:
			isNewestUpdate = start;
			userNewestCount = 0;
			break;
		case CommHottest:
			isHotUpdate = start;
			userHotCount = 0;
			break;
		case CommMine:
			isMineUpdate = start;
			userMineCount = 0;
			break;
		}
	}
	
	public boolean isTypeUpdating(CommFragment type) {
		boolean isUpdate = false;
		switch (type) {
		case CommNewest:
			isUpdate = isNewestUpdate;
			break;
		case CommHottest:
			isUpdate = isHotUpdate;
			break;
		case CommMine:
			isUpdate = isMineUpdate;
			break;
		}
		
		return isUpdate;
	}
}
