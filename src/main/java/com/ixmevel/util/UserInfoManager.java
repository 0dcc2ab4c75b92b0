/*
 * Keeps the signed-in user's profile in static fields shared by the whole process. It stores the
 * user id and per-date sign-up flags in a private SharedPreferences file. Only UserId is written
 * to storage; the other fields exist only in memory.
 */
package com.ixmevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoManager {

	/**
	 * TAG is the preferences file name, so renaming the class changes the file and loses the
	 * stored values.
	 */
	private static final String TAG = UserInfoManager.class.getSimpleName();
	
	public static final String TEMP_PATH = "ixmevel";//头像缓存目录
	public static final String USER_ICON = "usericon.png";//头像名称
	
	private SharedPreferences shPreferencesWriter;

	public static String UserId = "";
	public static String Phone = "";
	public static String UserName = "";
	public static String Balance = "";
	public static int Collecount = 0;
	public static int Customcount = 0;
	public static String Password = "";
	public static String Consume = "";
	public static String HeadIconUrl = "";
	public static String HeadIconPath = "";
	public static String InviteID = "";
	public static int RechargeCount = 0;
	public static int UseCount = 0;
	
	public UserInfoManager(Context context) {
		shPreferencesWriter = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public void setUserIdInSP(String UserId){
		SharedPreferences.Editor editor= shPreferencesWriter.edit();
		editor.putString("userid", UserId);
		UserInfoManager.UserId = UserId;
		// The static field is set before commit. commit writes to storage synchronously.
		editor.commit();
	}
	
	public String getUserIdInSP() {
		// Reading also overwrites the static UserId, which becomes "" when nothing is stored.
		UserId = shPreferencesWriter.getString("userid", "");
		return UserId;
	}
	
	public boolean getSignUpInSP(String date) {
		// The key is the date string exactly as passed, so callers must use one format. A missing
		// key reads as false.
		return shPreferencesWriter.getBoolean(date, false);
	}
	
	public void setSignUpInSP(String date, boolean signUp) {				
		SharedPreferences.Editor editor= shPreferencesWriter.edit();
		editor.putBoolean(date, signUp);		
		editor.commit();
	}
	
	public void deleteUserInfo(){
		// This already clears both the stored and the static UserId. Sign-up flags stay in the
		// preferences.
		setUserIdInSP("");	
		UserId = "";
		Phone = "";
		UserName = "";
		Balance = "";
		Collecount = 0;
		Customcount = 0;
		Password = "";
		Consume = "";
		HeadIconUrl = "";
		HeadIconPath = "";
		InviteID = "";
		RechargeCount = 0;
		UseCount = 0;
	}
	
}
