/*
 * Runs a background thread that POSTs a prepared HttpEntity with Apache DefaultHttpClient. On
 * status 200 it broadcasts the response body as an Intent through the stored context. Callers fill
 * the public fields, then call start(); run() passes them to postEntity and afterwards clears
 * _context.
 */
package com.ixmevel.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyMsg extends Thread {

	public boolean b_isRun = false;// 是否已经开始工作
	public String actionUrl = "";// 访问的服务器端地址及端口
	public String arg = "";// 扩展信息
	public HttpEntity entity = null;
	public Context _context = null;

	public String dataType = "";
	public int dataTypeId = 0;

	public void postEntity(String urlp, HttpEntity entity, String dataType,
			int dataTypeID) {
		try {
			// A new DefaultHttpClient is created for each request.
			HttpPost httpRequest = new HttpPost(urlp); /* 发出HTTP request */
			httpRequest.setEntity(entity);
			/* 取得HTTP response */
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Reads the whole reply body into one string.
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				Log.i("Http------------------------", "HttpGSMP11111111111111===:"
						+ strResult);

				// Receivers listen for "Ixmevel_Service" and read DataType, DataTypeId and the raw
				// body in Data. Nothing is sent on a non-200 code, on an exception or without a
				// context.
				Intent intent = new Intent("Ixmevel_Service");
				intent.putExtra("DataType", dataType);
				intent.putExtra("DataTypeId", dataTypeID);
				intent.putExtra("Data", strResult);
				if (_context != null)
					_context.sendBroadcast(intent);

			} else {
				// Only the status code is logged; the body is not read.
				String strResult = String.valueOf(httpResponse
						.getStatusLine().getStatusCode());
				Log.i("Http-----------error code--", strResult);
			}
		} catch (Exception e) {
			// Any failure, including network errors, is printed, and nothing is broadcast.
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		b_isRun = true;

		Log.i("Msg Thread", "==========MsgThreadStart========");

		postEntity(actionUrl, entity, dataType, dataTypeId);
		Log.i("============>dataType", dataType);
		Log.i("Msg Thread", "==========MsgThreadOut========");
		b_isRun = false;
		// Cleared after the request so the finished thread no longer holds the context.
		_context = null;
	}
}
