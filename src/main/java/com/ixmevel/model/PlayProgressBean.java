/*
 * Mutable pair of ints filled by the caller; nothing here keeps currentPosition within duration,
 * so anyone computing a fraction must guard against a duration of 0.
 */
package com.ixmevel.model;

/**
 * Playback position and length in milliseconds.
 */
public class PlayProgressBean {
	private int currentPosition;
	private int duration;

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
