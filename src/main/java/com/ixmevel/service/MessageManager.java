/*
 * Builds request messages and hands each one to a new Msg or MyMsg thread, which posts it in the
 * background. InitMessageManager must run first so _context is set, because both JSON senders copy
 * it into each message. Each boolean result only tells whether the thread was started, not whether
 * the server answered.
 */
package com.ixmevel.service;

import android.content.Context;

import com.ixmevel.util.DataManager;
import com.ixmevel.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageManager {

	public static ArrayList<Msg> MessagedataList = new ArrayList<Msg>();
	/**
	 * Shared across the app and copied into each JSON message at send time, so changing it later
	 * does not affect threads already started.
	 */
	static public Context _context = null;

	public static void InitMessageManager(Context con) {
		_context = con;
	}
	
	/**
	 * 发送消息
	 * @param category 一级目录
	 * @param subcategory 二级目录
	 * @param jsonobj JSONObject
	 * @return true or false
	 */
	public static boolean SendMsg(String category, String subcategory,
			JSONObject jsonobj) {
		boolean ret = false;
		try {

			Msg msg = new Msg();
			// Uses the first WebList entry; for example host "h", port 80, category "a",
			// subcategory "b" gives "h:80/a/b". An empty WebList throws, and the method returns
			// false.
			msg.actionUrl = DataManager.WebList.get(0).HostName + ":"
					+ DataManager.WebList.get(0).port + "/" + category + "/"
					+ subcategory;
			msg.arg = subcategory;
			Log.e("ActionUrl", msg.actionUrl);

			// 增加Event、Command的域
			jsonobj.put("Event", category);
			// Changes the caller's JSONObject and overwrites any existing Event, Command or QID
			// keys.
			jsonobj.put("Command", subcategory);

			// 生成QID：当前时间，格式 HH:mm:ss.SSS
			String QID = "";
			// The QID holds only the time of day to the millisecond, so two sends in the same
			// millisecond share a QID, and values repeat each day.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			QID = formatter.format(curDate);
			jsonobj.put("QID", QID);

			msg.data = jsonobj.toString();
			msg._context = _context;
			// The request runs on the Msg thread, and its outcome is never reported back here.
			msg.start();
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;

	}

	/**
	 * 发送消息
	 * @param category 一级目录
	 * @param subcategory 二级目录
	 * @param jsonobj JSONObject
	 * @return true or false
	 */
	public static boolean SendMsgEx(String category, String subcategory,
			JSONObject jsonobj) {
		boolean ret = false;
		try {

			Msg msg = new Msg();
			// Unlike SendMsg, no ":" or "/" is inserted before category, so CallServerUrlAndPort
			// must already end with a slash.
			msg.actionUrl = DataManager.CallServerUrlAndPort + category + "/"
					+ subcategory;
			msg.arg = subcategory;

			// 增加Event、Command的域
			jsonobj.put("Event", category);
			jsonobj.put("Command", subcategory);

			// 生成QID：当前时间，格式 HH:mm:ss.SSS
			String QID = "";
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			QID = formatter.format(curDate);
			jsonobj.put("QID", QID);

			msg.data = jsonobj.toString();
			msg._context = _context;
			msg.start();
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;

	}

	/**
	 * 发送消息
	 * @param context
	 * @param entity HttpEntity
	 * @param DataType
	 * @param DataTypeID
	 * @return true or false
	 */
	public static boolean SendMsg(Context context, HttpEntity entity,
			String DataType, int DataTypeID) {

		boolean ret = false;
		try {

			// MyMsg posts the entity unchanged and broadcasts the reply tagged with DataType and
			// DataTypeID.
			MyMsg msg = new MyMsg();
			msg._context = context;
			msg.entity = entity;
			msg.dataType = DataType;
			msg.dataTypeId = DataTypeID;
			// A fixed endpoint, independent of WebList and CallServerUrlAndPort.
			msg.actionUrl = "http://api.service.example/do.aspx?";
			msg.start();
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}
}
