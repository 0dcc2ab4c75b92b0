/*
 * Mutable record whose first eight fields mirror the answer's keys and are filled by fastjson
 * through the setters, while the last two start at 0 and false for every parsed row unless the
 * answer carries the same keys. id and commentid arrive as text, while type is an int.
 */
package com.ixmevel.model;

/**
 * One sent record (SendJiLu, filled by fastjson); currentPosition and ifCanClick are the list's
 * own play state.
 */
public class SendRegisterBean {
	private String id;
	private String commentid;
	private int type;
	private String title;
	private String addtime;
	private String flagstr;
	private String phone;
	private String audiourl;
	/**
	 * Per-row play state for the list, kept beside the parsed fields; it starts at 0 after
	 * parsing.
	 */
	private int currentPosition;
	/**
	 * Starts false after parsing and stays so until list code sets it.
	 */
	private boolean ifCanClick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getFlagstr() {
		return flagstr;
	}

	public void setFlagstr(String flagstr) {
		this.flagstr = flagstr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public boolean isIfCanClick() {
		return ifCanClick;
	}

	public void setIfCanClick(boolean ifCanClick) {
		this.ifCanClick = ifCanClick;
	}
}
