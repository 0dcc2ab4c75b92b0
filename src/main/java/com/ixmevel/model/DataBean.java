/*
 * Holds one comment record: an id, a numeric type, a description, a cost kept as text and an audio
 * URL. ResultParser fills a list of these from the DataList field through fastjson, which matches
 * JSON keys to these getters and setters.
 */
package com.ixmevel.model;

public class DataBean {
	private int CommentId;
	private int CommentType;
	private String Description;
	private String Cost;
	private String AudioUrl;
	public int getCommentId() {
		return CommentId;
	}
	public void setCommentId(int commentId) {
		CommentId = commentId;
	}
	public int getCommentType() {
		return CommentType;
	}
	public void setCommentType(int commentType) {
		CommentType = commentType;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getAudioUrl() {
		return AudioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}
	public String getCost() {
		return Cost;
	}
	public void setCost(String cost) {
		Cost = cost;
	}

	
}
