/*
 * Shows the signed-in user's name, phone and head image from the static UserInfoManager fields,
 * and lets the user change the name or the password in small dialogs. Both changes end in
 * modify(), which builds a GET URL from the user id and URL-encoded parameters and runs
 * ModifyTask. The answer's count picks between a success toast and the server's own message. Only
 * a name change updates local state, and only after the server accepts it.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 我的账户: head icon, user name and phone; the name and the password are changed through
 * RevisedData.
 */
public class MyAccountActivity extends Activity {
	private Button mBackButton;
	private TextView mHeadTitleTextView;
	private ImageView mHeadIconImg;
	private LinearLayout mAliasLy;
	private TextView mAliasText;
	private LinearLayout mPasswordLy;
	private TextView mTelephoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.MyAcount);
		mHeadIconImg = (ImageView) findViewById(R.id.im_head_icon);
		mAliasLy = (LinearLayout) findViewById(R.id.ly_alias);
		mAliasText = (TextView) findViewById(R.id.tv_alias);
		mPasswordLy = (LinearLayout) findViewById(R.id.ly_password);
		mTelephoneText = (TextView) findViewById(R.id.tv_telephoneNum);

		mAliasText.setText(UserInfoManager.UserName);
		mTelephoneText.setText(UserInfoManager.Phone);
		Utils.mImageFetcher.loadImage(UserInfoManager.HeadIconUrl, mHeadIconImg);

		mBackButton.setOnClickListener(listener);
		mAliasLy.setOnClickListener(listener);
		mPasswordLy.setOnClickListener(listener);
	}

	/**
	 * A single listener serves all three views, branching on the id of the clicked view.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_headLeft:
				finish();
				break;
			case R.id.ly_alias:
				modifyUserName();
				break;
			case R.id.ly_password:
				modifyPassword();
				break;
			}
		}
	};

	/**
	 * 修改用户名 (input_layout_one)
	 */
	private void modifyUserName() {
		// showInputDialog has already shown the dialog and wired its cancel button, so only the
		// confirm button is set here.
		final Dialog dialog = showInputDialog(R.layout.input_layout_one);
		final EditText nameEdit = (EditText) dialog.findViewById(R.id.et_input1);
		dialog.findViewById(R.id.btn_centain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a name made only of spaces counts as empty and is refused before any
				// request is sent.
				String name = nameEdit.getText().toString().trim();
				if (name.equals("")) {
					ToastUtils.show(MyAccountActivity.this, getString(R.string.UserNameIsEmpty));
					return;
				}
				// The same trimmed name goes into the request and to ModifyTask, which shows it
				// only once the server accepts it.
				modify(pair(DataManager.USERNAME, name), name);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 修改密码 (input_layout: et_input1 the current password, et_input2 the new one)
	 */
	private void modifyPassword() {
		final Dialog dialog = showInputDialog(R.layout.input_layout);
		final EditText oldPwdEdit = (EditText) dialog.findViewById(R.id.et_input1);
		final EditText newPwdEdit = (EditText) dialog.findViewById(R.id.et_input2);
		dialog.findViewById(R.id.btn_centain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passwords are not trimmed, so leading or trailing spaces stay and then fail the
				// word-character pattern.
				String oldPwd = oldPwdEdit.getText().toString();
				String newPwd = newPwdEdit.getText().toString();
				// The pattern accepts 6 to 12 letters, digits or underscores: "abc12" (5) is
				// refused and "abc_123" (7) passes.
				if (oldPwd.equals("") || newPwd.equals("")) {
					ToastUtils.show(MyAccountActivity.this, getString(R.string.PasswordIsEmpty));
				} else if (!newPwd.matches("\\w{6,12}")) {
					// the same rule as login and register
					ToastUtils.show(MyAccountActivity.this, getString(R.string.PasswordLengthFrom6To12));
				} else {
					// Passing null as the name means a successful password change touches no local
					// state.
					modify(pair(DataManager.NEWPWD, newPwd) + DataManager.AND + pair(DataManager.OLDPWD, oldPwd), null);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Inflates the layout, shows it in an untitled dialog and makes its btn_cancle close it;
	 * callers find their fields through the returned dialog, so every layout passed must contain
	 * btn_cancle.
	 */
	private Dialog showInputDialog(int layoutId) {
		LinearLayout inputLayout = (LinearLayout) LayoutInflater.from(this).inflate(layoutId, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(inputLayout);
		dialog.show();
		inputLayout.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Joins the key and value with EQUAL after URL-encoding the value as UTF-8, so "a b&c" becomes
	 * "a+b%26c" and cannot break the query string; UTF-8 is always supported, so the catch is not
	 * expected to run.
	 */
	private static String pair(String key, String value) {
		try {
			return key + DataManager.EQUAL + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RevisedData for the current user with the given parameters; newName, when not null, is
	 * shown once the server accepts it.
	 */
	private void modify(String params, String newName) {
		// params are appended after the user id with DataManager.AND, so they must already be
		// encoded pairs as built by pair().
		String url = DataManager.ModifyPasswordUrl + DataManager.USERID + DataManager.EQUAL
				+ UserInfoManager.UserId + DataManager.AND + params;
		new ModifyTask(newName).execute(url);
	}

	/**
	 * count 0 is success; otherwise the server's Success text says why not.
	 */
	class ModifyTask extends AsyncTask<Object, Void, String> {
		private String newName;

		ModifyTask(String newName) {
			this.newName = newName;
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// Any network or read failure is printed and turned into a null result.
				return Utils.bufferedReader2String(Get.getData((String) params[0]));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The shared UserName changes only here, after acceptance, so a refused or failed
				// request leaves the old name everywhere.
				if (jsonObject.getInt("count") == 0) {
					if (newName != null) {
						UserInfoManager.UserName = newName;
						mAliasText.setText(newName);
					}
					ToastUtils.show(MyAccountActivity.this, getString(R.string.ModifySuccess));
				} else {
					// Any other count shows the server's Success text unchanged; a missing count
					// or Success key throws a JSONException and ends in the failure toast.
					ToastUtils.show(MyAccountActivity.this, jsonObject.getString("Success"));
				}
			} catch (Exception e) {
				// no answer (null) or not the expected JSON
				e.printStackTrace();
				ToastUtils.show(MyAccountActivity.this, getString(R.string.ModifyFailure));
			}
		}
	}
}
