/*
 * Runs a background thread that POSTs the string in data to actionUrl with HttpURLConnection and
 * writes the reply to the log line by line. Callers set the public fields, then call start();
 * run() calls post() and afterwards clears _context. Errors are logged and swallowed, and nothing
 * about the response goes back to the caller.
 */
package com.ixmevel.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class Msg extends Thread {

	public HttpURLConnection conn = null;
	/**
	 * True only while run() is executing.
	 */
	public boolean b_isRun = false;// 是否已经开始工作
	public String actionUrl = "";// 访问的服务器端地址及端口
	public String arg = "";// 扩展信息
	public String m_SessionID = "";
	public String QID = ""; // 消息发送的唯一标识
	private String ENDSTR="\0";
	public String data = "";
	public BufferedReader in;
	public HttpURLConnection connect;
	public DataInputStream dis;
	public HttpEntity entity = null;
	public Context _context = null;

	public String dataType = "";
	public int dataTypeId = 0;

	public void post(String urlp, String s) {

		try {

			// 指定请求的url
			URL url = new URL(urlp);
			// 使用HttpURLConnection打开连接
			conn = (HttpURLConnection) url.openConnection();

			// Chunked streaming with 1024-byte chunks sends the body without working out a
			// Content-Length first.
			conn.setChunkedStreamingMode(1024);

			// 允许输入
			conn.setDoInput(true);
			// 设置允许输出
			conn.setDoOutput(true);
			// Post采用系统默认的缓存，不用自己缓存
			conn.setUseCaches(false);

			// 设置请求方式 post或get
			conn.setRequestMethod("POST");
			// 设置连接超时时间和读写超时
			conn.setConnectTimeout(15000);
			// Connect timeout is 15 s and read timeout is 150 s.
			conn.setReadTimeout(150000);

			// 设置编码Web请求一般会对提交内容特殊编码
			conn.setRequestProperty("Charsert", "UTF-8");

			OutputStream os = conn.getOutputStream();
			// The body is encoded with the platform default charset, while the reply is decoded as
			// UTF-8.
			os.write(data.getBytes());
			os.flush();
			os.close();

			conn.getInputStream();
			dis = new DataInputStream(conn.getInputStream());

			this.in = new BufferedReader(
					new InputStreamReader(dis, "UTF-8"));
			// 返回码
			int res = conn.getResponseCode();
			StringBuilder sb = new StringBuilder();
			// 请求成功
			if (res == HttpURLConnection.HTTP_OK) {
				Log.i("HttpGSMP Thread", "Msg===>post:" + actionUrl + arg);
				String line = "";
				Log.i("Ixmevel_SendMessage", data);
				String body = "";
				while ((line = this.in.readLine()) != null) {
					body += line;
					Log.i("Ixmevel_RevMessage", line);
				}
				this.in.close();
				this.in = null;
				// 删除返回结尾标识
				body.split(ENDSTR);
			} else {
				Log.i("HttpGSMP Thread", "HttpGSMP===>post:" + res);
			}

		} catch (Exception ex) {

			Log.i("HttpGSMP Thread", "HttpGSMP===>post:" + ex.getMessage());
			return;
		} finally {
			// Runs after both success and exception, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	@Override
	public void run() {
		b_isRun = true;
		Log.i("Msg Thread", "==========MsgThreadStart========");
		// The request body comes from the data field, not from arg.
		post(this.actionUrl, this.arg);
		Log.i("Msg Thread", "==========MsgThreadOut========");
		b_isRun = false;
		// Drops the context reference once the request has finished.
		_context = null;
	}
}
