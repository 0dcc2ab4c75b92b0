/*
 * Pairs a display title with a whole-number semitone shift; both are stored as given, so a
 * negative or zero rate passes through unchanged.
 */
package com.ixmevel.model;

/**
 * A voice of the voice changer: rate is the pitch change in semitones.
 */
public class BeatsBean {
	private int rate;
	private String title;

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
