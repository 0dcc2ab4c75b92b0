/*
 * Mutable holder whose property names match the JSON keys commentId, commentTypeId, className,
 * title, description and imgurl, so fastjson fills them through the setters; a key absent from the
 * answer leaves ints at 0 and strings at null. Unlike CollectionInfo, className is text here.
 */
package com.ixmevel.model;

/**
 * One comment row of a list answer (DataList), filled by fastjson.
 */
public class CommonListBean {
	private int commentId;
	private int commentTypeId;
	private String className;
	private String title;
	private String description;
	private String imgurl;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentTypeId() {
		return commentTypeId;
	}

	public void setCommentTypeId(int commentTypeId) {
		this.commentTypeId = commentTypeId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
