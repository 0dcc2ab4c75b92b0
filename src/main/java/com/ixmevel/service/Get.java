package com.ixmevel.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a GET connection with a 15 s connect limit and a 30 s read limit and hands the body back
 * as text; the caller owns the returned reader and must close it.
 */
public class Get {

	/**
	 * GETs url and returns a UTF-8 reader over the body; never null, any failure (including an
	 * HTTP error status) is thrown.
	 */
	public static BufferedReader getData(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		return new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	}
}
