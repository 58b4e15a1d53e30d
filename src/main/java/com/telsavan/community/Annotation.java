/*
 * Data holder for a photo comment. It is filled either by the four-argument constructor for a new
 * local comment or by parseFromJsonObject for one fetched from the server. Both paths pass the
 * avatar through toAvatarUrl, so url holds an empty string, a full URL, or the face-image base
 * plus a file name.
 */
package com.telsavan.community;

import com.telsavan.util.GetUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One comment pinned to a point of a photo: the commenter's portrait URL, name, the text, the date
 * and the point in pixels of the photo view on this device. It travels in Intents inside a
 * List, so it is Serializable.
 */
public class Annotation implements Serializable {
	/**
	 * Fixed, so that serialized copies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults are empty strings, so the getters of a default-constructed object never return
	 * null.
	 */
	private String url = "";
	private String userName = "";
	private String text = "";
	private String date = "";
	private int x;
	private int y;

	public Annotation() {
	}

	/**
	 * A comment just written by the current user. avatar is the user's avatar file name, as kept
	 * in UserInfo; it is turned into the full portrait URL here. x and y are already pixels of the
	 * photo view.
	 */
	public Annotation(String avatar, String text, int x, int y) {
		this.url = toAvatarUrl(avatar);
		this.text = text == null ? "" : text;
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads one element of the photo-comments list. The keys mirror the comment post
	 * (content, corrdinateX, corrdinateY, createTime) plus the commenter's loginName and avatar.
	 * The server keeps points in its 320-unit photo space, converted here to pixels.
	 */
	public Annotation parseFromJsonObject(JSONObject object) throws JSONException {
		// content and both coordinates are required: getString and getInt throw JSONException when
		// they are missing, while the other keys fall back to defaults.
		this.text = object.getString("content");
		this.x = Utils.serverToAndroid(object.getInt("corrdinateX"));
		this.y = Utils.serverToAndroid(object.getInt("corrdinateY"));
		this.date = object.optString("createTime");
		this.userName = object.optString("loginName");
		// A missing avatar arrives as the text "null"; the URL then ends in "null", which
		// AnnotationView shows as the generic icon.
		this.url = toAvatarUrl(object.optString("avatar", "null"));
		return this;
	}

	private static String toAvatarUrl(String avatar) {
		// A null or empty avatar gives an empty URL rather than the bare base path.
		if (avatar == null || avatar.length() == 0) {
			return "";
		}
		// Absolute URLs pass through unchanged; anything else is taken as a file name under the
		// face-image base, so "a.jpg" becomes GetUrl.getFaceImageUrl() + "a.jpg".
		if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
			return avatar;
		}
		return GetUrl.getFaceImageUrl() + avatar;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public int getX() {
		return x;
	}

	/**
	 * The point is the only part that can change after creation.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
