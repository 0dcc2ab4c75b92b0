/*
 * Carries a request with event and command strings, a user id, a QID, a numeric type and a comment
 * id. These are exposed through plain getters and setters, with no checks and no defaults beyond
 * Java's null and zero.
 */
package com.ixmevel.model;

public class DelOriginalBean {
	private String Event;
	private String Command;
	private String UserId;
	private String QID;
	private int Type;
	private int CommentId;
	public String getEvent() {
		return Event;
	}
	public void setEvent(String event) {
		Event = event;
	}
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		Command = command;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getQID() {
		return QID;
	}
	public void setQID(String qID) {
		QID = qID;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getCommentId() {
		return CommentId;
	}
	public void setCommentId(int commentId) {
		CommentId = commentId;
	}

	
}
