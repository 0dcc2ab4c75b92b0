/*
 * Background task that loads the saved user id, requests that user's profile, and copies its
 * fields into a UserInfoManager when the reply's count is exactly 1. Without a saved id no request
 * is made. Any failure is printed, and fields not yet assigned keep their values.
 */
package com.ixmevel.service;

import android.content.Context;

import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;

import org.json.JSONObject;

public class UpdateUserInfoTask extends AsyncTask<Object, Void, Void> {
	private Context mContext;

	public UpdateUserInfoTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns nothing; results stay in the UserInfoManager created below.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected Void doInBackground(Object... params) {
		// 获取存储的userId
		UserInfoManager mUserInfoManager = new UserInfoManager(mContext);
		mUserInfoManager.UserId = mUserInfoManager.getUserIdInSP();
		// "".equals(null) is false, so this test never throws before the null check runs.
		if (!"".equals(mUserInfoManager.UserId) && mUserInfoManager.UserId != null) {
			// For a saved id "42", builds UserInfoUrl + USERID + EQUAL + "42".
			String requestUrl = DataManager.UserInfoUrl + DataManager.USERID + DataManager.EQUAL + mUserInfoManager.UserId;
			try {
				BufferedReader br = Get.getData(requestUrl);
				String httpString = Utils.bufferedReader2String(br);
				br.close();
				// org.json throws when a key is missing or has the wrong type, so fields assigned
				// before the failing key keep their new values and later ones are skipped.
				JSONObject jsonObject = new JSONObject(httpString);
				int count = jsonObject.getInt("count");
				// Any other count, including 0, leaves all fields unchanged.
				if (count == 1) {
					// getString followed by reparsing accepts DataList as either a nested object
					// or an object encoded as a string.
					JSONObject DataList = new JSONObject(jsonObject.getString("DataList"));
					mUserInfoManager.Balance = DataList.getString("balance");
					mUserInfoManager.Collecount = DataList.getInt("collecount");
					mUserInfoManager.Customcount = DataList.getInt("customcount");
					mUserInfoManager.Phone = DataList.getString("phone");// 账号
					mUserInfoManager.UserName = DataList.getString("userName");// 用户名
					mUserInfoManager.UserId = DataList.getString("userid");
					mUserInfoManager.HeadIconUrl = DataList.getString("userimg");
					mUserInfoManager.InviteID = DataList.getString("id");
					mUserInfoManager.UseCount = DataList.getInt("usecount");
					mUserInfoManager.RechargeCount = DataList.getInt("rechargecount");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
