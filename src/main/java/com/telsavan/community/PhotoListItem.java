/*
 * Holds one photo from the community list, filled from a server JSON object and kept Serializable.
 * parseFromJsonObject reads the fields and derives the comments URL from the ID. isSamePhoto
 * compares the photo URL, date, title, ID and user ID to decide whether two items describe the
 * same photo.
 */
package com.telsavan.community;

import android.util.Log;

import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT = "yyyy年mm月dd日";
	
	/**
	 * ID
	 */
	private long ID;
	
	/**
	 * 用户ID
	 */
	private long userID;
	
	/**
	 * 照片标题
	 */
	private String title;
	
	/**
	 * 照片URL
	 */
	private String photo;
	
	/**
	 * 照片上传时间
	 */
	private String createTime;
	
	/**
	 * 标注评论的Url
	 */
	private String photoCommentsUrl;
	
	/**
	 * Set only through setUserInfo; parseFromJsonObject leaves it untouched.
	 */
	private UserInfo mUserInfo;

	private int likeCounter;
	
	/**
	 * Parse from json Object
	 * @param object
	 * @return
	 */
	public PhotoListItem parseFromJsonObject(JSONObject object) throws JSONException {
		this.ID = object.getLong("ID");
		this.userID = object.getLong("userID");
		this.title = object.getString("title");
		this.photo = object.getString("photo");
		this.createTime = object.getString("createTime");
		this.likeCounter = object.getInt("likeCounter");
		// Built after ID is read: the base URL with the numeric ID appended, e.g. ID 42 gives base
		// + "42".
		this.photoCommentsUrl = GetUrl.GetPhotoCommentsURL()+ID;
		return this;
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhotoCommentsUrl() {
		return photoCommentsUrl;
	}

	public void setPhotoCommentsUrl(String photoCommentsUrl) {
		this.photoCommentsUrl = photoCommentsUrl;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public int getLikeCounter() {
		return likeCounter;
	}

	public void setLikeCounter(int likeCounter) {
		this.likeCounter = likeCounter;
	}

	/**
	 * 判断是否是同一个照片信息
	 * @param photo
	 * @return
	 */
	public boolean isSamePhoto(PhotoListItem photo) {
		boolean isSamePhoto = false;
		// The ternary treats two null photo URLs as equal; the same rule is used for title below.
		if(this.photo!=null?this.photo.equals(photo.photo):photo.photo==null) {
			// Any difference in createTime, including one side null, ends the check with false.
			if(createTime!=null) {
				if (!createTime.equals(photo.createTime)) {
					return isSamePhoto;
				}
			}else if (photo.createTime!=null) {
				Log.d("devtrace", "2222");
				return isSamePhoto;
			}
			if((title!=null?title.equals(photo.title):photo.title==null)&&ID == photo.ID && userID == photo.userID ) {
				isSamePhoto = true;
			}
		}
		return isSamePhoto;
	}

	@Override
	public String toString() {
		return "ID:"+ID+",title:"+title;
	}
	
	
}
