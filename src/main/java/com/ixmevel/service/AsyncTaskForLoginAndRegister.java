/*
 * Runs one of four account requests in the background, chosen by the second execute argument:
 * login, reg, sms or retrieve. doInBackground sends the request, parses the reply and stores the
 * values in fields. onPostExecute then reads those fields on the UI thread to show a toast and, on
 * success, close the calling screen. The constructor's context must be the activity that matches
 * the type, because onPostExecute casts it. A static helper also shows a dialog that sends an
 * invite code through its own inner task.
 */
package com.ixmevel.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.ui.activity.LoginActivity;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.RegActivity;
import com.ixmevel.ui.activity.RetrievePasswordActivity;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.Log;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForLoginAndRegister extends AsyncTask<Object, Void, Object> {
	private static final String TAG = AsyncTaskForLoginAndRegister.class.getSimpleName();

	private Context context;
	/**
	 * Stays false when the request or the parse fails, so login and sms then take their failure
	 * branch.
	 */
	private Boolean success = false;
	private String info = "";
	private String phone="";
	private String userId ="";
	private String result="";
	/**
	 * Server status for reg and retrieve: 0 is success, 1 or 3 show the server's message, and any
	 * other value shows nothing. It stays -1 when the request fails or the reply has no count.
	 */
	private int count = -1;
	/**
	 * Holds the server message shown for reg when count is 1 or 3.
	 */
	private String successreg = "";
	/**
	 * Set from params[1] in doInBackground and read again in onPostExecute. Any value other than
	 * the four names does nothing in either method.
	 */
	private String type = "";
	public AsyncTaskForLoginAndRegister(Context context) {
		super();
		this.context = context;
	}
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] is the payload for the chosen type: a JSON body for login, a GET path for reg
		// and retrieve, and a phone number for sms.
		type = String.valueOf(params[1]);
		if(type.equals("login")){
			String json = (String) params[0];
			try {
				String urlStr = DataManager.LoginUrl;
				result = Utils.bufferedReader2String(Post.post(urlStr, json));
				Log.i(TAG, "result=====>"+result);
				try {
					// If parsing stops part way, fields already read keep their new values and the
					// rest keep their defaults.
					JSONObject jsonlog = new JSONObject(result);
					success = jsonlog.getBoolean("Success");
					info = jsonlog.getString("Info");
					phone = jsonlog.getString("Phone");
					userId = jsonlog.getString("UserId");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(type.equals("reg")){
			String path = (String) params[0];
			try {
				result = Utils.bufferedReader2String(Get.getData(path));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.i(TAG, "result=====>"+result);
			try {
				// When the GET fails, result stays empty and this parse throws. count then stays
				// -1, so onPostExecute shows nothing.
				JSONObject jsonreg = new JSONObject(result);
				count = jsonreg.getInt("count");
				successreg = jsonreg.getString("Success");
				userId = jsonreg.getString("userid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type.equals("sms")){
			try {
				String phonesms = (String) params[0];
				Log.e(TAG, "phonesms===> "+phonesms);
				// Builds the code request from the phone number and the device identifiers held in
				// DataManager.
				JSONObject jsonsms = new JSONObject();
				try {
					jsonsms.put("Event", "RegAct");
					jsonsms.put("Command", "GetRegCode");
					jsonsms.put("Phone", phonesms);
					jsonsms.put("IMEI", DataManager.imei);
					jsonsms.put("IMSI", DataManager.imsi);
					jsonsms.put("MacCode", DataManager.deviceid);
					jsonsms.put("Sys", "Android");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = DataManager.SMSUrl;
				Log.i("json", jsonsms.toString());
				Log.i("jsonq", phonesms);
				result = Utils.bufferedReader2String(Post.post(url, jsonsms.toString()));
				Log.i(TAG, "result=====>"+result);
				try {
					JSONObject json = new JSONObject(result);
					success = json.getBoolean("Success");
					info = json.getString("Info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(type.equals("retrieve")){
			String path = (String) params[0];
			try {
				result = Utils.bufferedReader2String(Get.getData(path));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.i(TAG, "result=====>"+result);
			try {
				JSONObject jsonretrieve = new JSONObject(result);
				count = jsonretrieve.getInt("count");
				// Here the reply's Success field is text, and it is shown as the message for every
				// handled retrieve outcome.
				info = jsonretrieve.getString("Success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Results reach onPostExecute through the fields, not through the return value.
		return null;
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(type.equals("login")){
			if(success){
				// Stores the returned user id through UserInfoManager and the phone in its Phone
				// field, then closes the login screen.
				UserInfoManager infoManager = new UserInfoManager(context);
				infoManager.setUserIdInSP(userId);
				infoManager.Phone = phone;
				ToastUtils.show(context, "登录成功" );
				((LoginActivity)context).finish();
			}else{
				ToastUtils.show(context, info);
			}
		}else if(type.equals("reg")){
			if (count == 0) {
				ToastUtils.show(context, "注册成功");
				UserInfoManager infoManager = new UserInfoManager(context);
				infoManager.setUserIdInSP(userId);
				// Opens MainActivity with the RegTrue extra set to true, then finishes the
				// registration screen.
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("RegTrue", true);
				context.startActivity(intent);
				((RegActivity)context).finish();
			} else if(count == 1){
				ToastUtils.show(context, successreg);
			}else if (count == 3){
				ToastUtils.show(context, successreg);
			}
		}else if(type.equals("sms")){
			if(success){
				ToastUtils.show(context, "短信已发送请稍等");
			}else{
				ToastUtils.show(context, "发送失败，请检查网路后稍后再试");
			}
		}else if(type.equals("retrieve")){
			if (count == 0) {
				ToastUtils.show(context, info);
				((RetrievePasswordActivity)context).finish();
			} else if(count == 1){
				ToastUtils.show(context, info);
			}else if (count == 3){
				ToastUtils.show(context, info);
			}
		}
		
	}
	/**
	 * Shows a dialog without a title for entering an invite code for userId. The confirm button
	 * sends a non-blank code, and the cancel button only closes the dialog.
	 */
	public static void sendInviteCode(final Context context,final String userId){
		LinearLayout loginLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.input_layout_invite_code, null);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(loginLayout);
		dialog.show();
		final EditText et_inviteCode =(EditText) loginLayout.findViewById(R.id.et_input1);
		Button certainButton= (Button) loginLayout.findViewById(R.id.btn_centain);
		certainButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Because of trimming, a code of only spaces counts as empty; it triggers a
				// warning and the dialog stays open.
				final String inviteCode = et_inviteCode.getText().toString().trim();
				if(inviteCode.equals("")){
					Toast.makeText(context, "邀请码不能为空哦~", Toast.LENGTH_LONG).show();
				}else{
					new AsyncTask<Object, Void, Object>() {

						@Override
						protected Object doInBackground(Object... params) {						
							String result = updateInviteCode(userId,inviteCode);							
							return result;
						}			 
						@Override
						protected void onPostExecute(Object result) {
							// no response when the request failed
							if(result == null){
								ToastUtils.show(context, "发送邀请码失败");
								return;
							}
							try {
								// A count of 0 means success and any other count means failure. A
								// reply that is not JSON with a count prints a stack trace and
								// shows no toast.
								JSONObject json = new JSONObject((String) result);
								int count = json.getInt("count");
								if(count == 0){
									ToastUtils.show(context, "发送邀请码成功");
								}else{
									ToastUtils.show(context, "发送邀请码失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}			 
						}.execute();
					// The dialog closes as soon as the task starts, without waiting for the
					// server's reply.
					dialog.dismiss();
					}
			}
		});
		Button cancleButton =(Button) loginLayout.findViewById(R.id.btn_cancle);
		cancleButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});		
	}
	/**
	 * Sends the invite code by GET and returns the reply text, or null if building the URL or
	 * making the request throws. The code is URL-encoded as UTF-8, so "ab 12" goes out as "ab+12",
	 * while userId is appended as given.
	 */
	static String updateInviteCode(String userId,String InviteCode){
		String path;
		String result = null;
		try {
			path = "http://api.example:7456/App_Service/WrietInvite?userid=" + userId
					+ "&invite=" + URLEncoder.encode(InviteCode, "UTF-8");
			result = Utils.bufferedReader2String(Get.getData(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
