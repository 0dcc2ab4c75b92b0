/*
 * Plain mutable holder of one collected item with no checks of its own: ints start at 0 and
 * strings at null until a setter runs, and every getter returns the field as last set. Unlike
 * CommonListBean, className here is an int, so the custom marker is compared as a number.
 */
package com.ixmevel.entity;

/**
 * One collected item; className 1 marks a user's own (custom) item.
 */
public class CollectionInfo {
	private int id;
	private int resourceId;
	private int className;
	private String title;
	private String description;
	private String imgurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getClassName() {
		return className;
	}

	public void setClassName(int className) {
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
