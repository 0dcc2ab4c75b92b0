/*
 * Serializable with a fixed serialVersionUID, so a serialized copy stays readable while the fields
 * stay compatible; name and path start non-null, and time starts at 0 until set.
 */
package com.ixmevel.model;

import java.io.Serializable;

/**
 * A music file; time is its length in milliseconds. An empty path means no music.
 */
public class MusicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String path = "";
	private String mimeType;
	private int time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
