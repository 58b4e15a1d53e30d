/*
 * Holds one chat message as plain fields: id, date text, message type and text.
 */
package com.telsavan.view;

/**
 * 与教练的对话中的一条消息。msgType 为服务器的 type：0 是用户发的，其他是教练回复的。
 */
public class ChatMsgEntity {

	/**
	 * The id can be set but has no getter.
	 */
	private int id = 0;
	private String date = null;
	/**
	 * Starts at 0, so a new entity counts as user-sent until setMsgType changes it.
	 */
	private int msgType = 0;
	private String text = null;

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setMsgType(int type) {
		this.msgType = type;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
