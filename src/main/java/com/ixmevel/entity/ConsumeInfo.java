/*
 * Mutable holder of one consume record in which every field, cost and addtime included, is kept as
 * the text it was given, so no number or date parsing happens here and unset fields stay null.
 */
package com.ixmevel.entity;

/**
 * One consume record.
 */
public class ConsumeInfo {
	private String title;
	private String phones;
	private String cost;
	private String addtime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
