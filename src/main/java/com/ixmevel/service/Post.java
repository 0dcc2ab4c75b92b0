package com.ixmevel.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON body with POST and returns the answer as a UTF-8 reader under the same 15 s connect
 * and 30 s read limits as Get; the caller owns and must close the reader.
 */
public class Post {

	/**
	 * POSTs the JSON text body in UTF-8 and returns a UTF-8 reader over the answer; never null,
	 * any failure (including an HTTP error status) is thrown.
	 */
	public static BufferedReader post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		// Output must be enabled before getOutputStream, otherwise that call throws instead of
		// sending a body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		// The body is written and its stream closed before getInputStream, which completes the
		// request and waits for the answer; a null body fails at getBytes with a
		// NullPointerException.
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		return new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	}
}
