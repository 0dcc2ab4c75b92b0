/*
 * Mutable holder of one score record with the same four text fields as ConsumeInfo, all kept
 * exactly as given, with cost held as text and every field null until set.
 */
package com.ixmevel.entity;

/**
 * One score record.
 */
public class ScoreInfo {
	private String title;
	private String addtime;
	private String cost;
	private String phones;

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

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}
}
