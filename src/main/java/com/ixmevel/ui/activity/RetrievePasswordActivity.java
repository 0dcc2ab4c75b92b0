/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password.
 * Tapping the code button checks the phone, starts an AsyncTaskForLoginAndRegister with the number
 * and "sms", and starts a 60-second TimeCount that disables the button. Tapping the retrieve
 * button reads all three fields through judgeEdtext, checks them and starts the same task with a
 * path built from them and "retrieve". Text watchers and touch handling show the clear icon of the
 * field in use. The touched field is kept in viewFocus so that the keyboard listener can give it
 * focus again after scrolling the form to the bottom.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.service.AsyncTaskForLoginAndRegister;
import com.ixmevel.ui.customview.KeyboardListenRelativeLayout;
import com.ixmevel.util.ActivityManager;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class RetrievePasswordActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private RadioGroup rgp;
	private Button btnRight, btnBack, btnRetrieve, btnVerification;
	private EditText etPhone, etPwd, etVerification;
	/**
	 * Filled by judgeEdtext() from the three fields; retrieve() reads them only after that call
	 * returns true.
	 */
	private String phone, pwd, sms;
	private TextView tvCenter;
	/**
	 * The code countdown; a new TimeCount is assigned on each accepted code request, and onDestroy
	 * cancels the current one.
	 */
	private TimeCount time;
	/**
	 * Clear icons, one per field; clicking one empties its field and hides the icon.
	 */
	private ImageView canclephone, canclepwd, canclecode;
	private KeyboardListenRelativeLayout mainView;
	private ScrollView mScrollView;
	private boolean scrolledForKeyboard = false;
	/**
	 * Field last touched: 0 phone, 1 new password, 2 SMS code. It starts at 0, so before any touch
	 * the keyboard listener focuses the phone field.
	 */
	private int viewFocus;
	/**
	 * Text passed to the latest beforeTextChanged of any of the three watchers; the code watcher
	 * tests its length.
	 */
	private CharSequence temp;
	/**
	 * Selection bounds of the code field, read in its afterTextChanged to find the character
	 * before the cursor.
	 */
	private int editStart, editEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		ActivityManager.getInstance().addActivity(this);

		// setView must run first, because setOnclick attaches listeners to the views it looks up.
		setView();
		setOnclick();
	}

	@Override
	protected void onDestroy() {
		// The code countdown must not outlive the screen.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void setView() {

		etPhone = (EditText) findViewById(R.id.et_retrieve_phone);
		etPwd = (EditText) findViewById(R.id.et_retrieve_pwd);
		etVerification = (EditText) findViewById(R.id.et_verification);
		btnRetrieve = (Button) findViewById(R.id.btn_retrieve);
		btnVerification = (Button) findViewById(R.id.btn_verification);
		btnBack = (Button) findViewById(R.id.btn_left);
		btnBack.setBackgroundResource(R.drawable.button_return_back);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.GONE);
		rgp = (RadioGroup) findViewById(R.id.radioGroup);
		rgp.setVisibility(View.GONE);
		tvCenter = (TextView) findViewById(R.id.layout_title);
		tvCenter.setText("找回密码");
		tvCenter.setVisibility(View.VISIBLE);

		canclephone = (ImageView) findViewById(R.id.cancle_find_phone);
		canclecode = (ImageView) findViewById(R.id.cancle_find_code);
		canclepwd = (ImageView) findViewById(R.id.cancle_find_pwd);
		mainView = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		mainView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // 键盘隐藏
					scrolledForKeyboard = false;
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: // 键盘弹出
					// scrolledForKeyboard makes the scroll to the bottom run only once per keyboard opening. It
					// is reset when the keyboard hides.
					if (!scrolledForKeyboard) {
						// fullScroll can move focus, so focus is cleared here and then given back
						// below to the field recorded in viewFocus.
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						mScrollView.clearFocus();
						scrolledForKeyboard = true;
					}
					if (viewFocus == 0) {
						etPhone.requestFocus();
					} else if (viewFocus == 1) {
						etPwd.requestFocus();
					} else if (viewFocus == 2) {
						etVerification.requestFocus();
					}
					break;
				default:
					break;
				}
			}
		});

		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
	}

	private void setOnclick() {
		btnRetrieve.setOnClickListener(this);
		btnVerification.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		canclephone.setOnClickListener(this);
		canclepwd.setOnClickListener(this);
		canclecode.setOnClickListener(this);
		etPhone.setOnTouchListener(this);
		etPwd.setOnTouchListener(this);
		etVerification.setOnTouchListener(this);

		etPhone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any edit, including the setText("") of the clear icon, shows the phone clear
				// icon.
				canclephone.setVisibility(View.VISIBLE);

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;

			}

			public void afterTextChanged(Editable s) {
				// Checked only from 11 characters on, the length the pattern needs. For example,
				// 11 digits starting with 12 show the toast, and so does each further keystroke.
				if (s.length() > 11 || s.length() == 11) {

					if (!checkUPhones(s.toString())) {
						ToastUtils.show(RetrievePasswordActivity.this, "请输入正确的手机号码");
					}
				}

			}
		});
		etPwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				canclephone.setVisibility(View.GONE);
				canclecode.setVisibility(View.GONE);
				canclepwd.setVisibility(View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;

			}

			public void afterTextChanged(Editable s) {
				// Only text longer than 12 characters is checked, and that always fails \w{6,12},
				// so the toast appears on each keystroke past 12. Shorter or non-word input is
				// caught in retrieve().
				if (s.length() > 12) {
					if (!checkUPassword(s.toString())) {
						ToastUtils.show(RetrievePasswordActivity.this, "请输入6到12位密码");
					}
				}

			}
		});
		etVerification.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				canclephone.setVisibility(View.GONE);
				canclecode.setVisibility(View.VISIBLE);
				canclepwd.setVisibility(View.GONE);

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;

			}

			public void afterTextChanged(Editable s) {

				// If temp has more than six characters, the character just before the cursor is
				// deleted. The deletion fires this watcher again.
				editStart = etVerification.getSelectionStart();
				editEnd = etVerification.getSelectionEnd();
				if (temp.length() > 6) {
					s.delete(editStart - 1, editEnd);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_verification:
			// Both calls run the same phone checks, so the countdown starts only when a code
			// request was sent. With an empty or invalid number the button stays clickable.
			verification();
			Countdown();
			break;
		case R.id.checkbox:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://agreement.example/read.htm")));
			break;

		case R.id.cancle_find_phone:
			etPhone.setText("");
			// Hidden after setText, because that text change has just made the watcher show the
			// icon again; the same holds for the two cases below.
			canclephone.setVisibility(View.GONE);
			break;
		case R.id.cancle_find_pwd:
			etPwd.setText("");
			canclepwd.setVisibility(View.GONE);
			break;
		case R.id.cancle_find_code:
			etVerification.setText("");
			canclecode.setVisibility(View.GONE);
			break;
		case R.id.btn_retrieve:
			retrieve();
			break;

		default:
			break;
		}

	}

	private void verification() {
		// Passes the phone number itself, not a path, with "sms" as the second argument;
		// retrieve() passes a built path with "retrieve".
		if (!etPhone.getText().toString().equals("")) {
			if (checkUPhones(etPhone.getText().toString())) {
				String typesms = "sms";
				new AsyncTaskForLoginAndRegister(this).execute(etPhone.getText().toString(), typesms);
			} else {
				ToastUtils.show(RetrievePasswordActivity.this, "请输入正确的手机号码");
			}

		} else {
			ToastUtils.show(RetrievePasswordActivity.this, "请输入手机号码");
		}

	}

	private void retrieve() {
		// judgeEdtext must run first, because it copies the three fields into phone, pwd and sms.
		if (judgeEdtext()) {
			if (checkUPhones(phone)) {
				if (checkUPassword(pwd)) {
					String type = "retrieve";
					// The code is sent as typed; only the phone and password are validated.
					// Utils.getURL combines RegisterUrl, "RegUser" and these pairs into the path
					// the task is started with.
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("code", sms);
					params.put("password", pwd);
					params.put("falg", "1");

					String path = Utils.getURL(DataManager.RegisterUrl, "RegUser", params);
					AsyncTaskForLoginAndRegister task = new AsyncTaskForLoginAndRegister(this);
					// 第一个参数 是服务器url参数
					task.execute(path, type);
				} else {
					ToastUtils.show(RetrievePasswordActivity.this, "请输入6到12位密码");
				}

			} else {
				ToastUtils.show(RetrievePasswordActivity.this, "请输入正确的手机号码");
			}

		}
	}

	private boolean judgeEdtext() {
		phone = etPhone.getText().toString();
		pwd = etPwd.getText().toString();
		sms = etVerification.getText().toString();
		// Checked in the order phone, password, code; only the first empty field is reported.
		if (phone == null || phone.equals("")) {
			ToastUtils.show(this, "请输入手机号");
			return false;
		} else if (pwd == null || pwd.equals("")) {
			ToastUtils.show(this, "请输入密码");
			return false;
		} else if (sms == null || sms.equals("")) {
			ToastUtils.show(this, "请输入验证码");
			return false;
		} else
			return true;
	}

	public boolean checkUPhones(String mobiles) {
		// Matches exactly 11 digits starting with 13, 14, 15 or 18, where 15 may be followed by
		// any digit but 4. For example, 13812345678 passes, while 15412345678 and 1381234567 fail.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private boolean checkUPassword(final String pwd) {
		// Six to twelve letters, digits or underscores. For example, "abc_123" passes, while
		// "abc12" (five characters) and "abc-123" fail.
		return pwd.matches("\\w{6,12}");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_retrieve_phone:
			// Only a press shows this field's clear icon, and only if the field has text; the
			// other icons are hidden either way.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!etPhone.getText().toString().trim().equals("")) {
					canclephone.setVisibility(View.VISIBLE);
				}
				canclecode.setVisibility(View.GONE);
				canclepwd.setVisibility(View.GONE);
			}
			// Set for every touch event, not only the press, so that the keyboard listener
			// refocuses this field.
			viewFocus = 0;
			break;
		case R.id.et_retrieve_pwd:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (!etPwd.getText().toString().trim().equals("")) {
					canclepwd.setVisibility(View.VISIBLE);
				}
				canclephone.setVisibility(View.GONE);
				canclecode.setVisibility(View.GONE);
			}
			viewFocus = 1;
			break;
		case R.id.et_verification:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!etVerification.getText().toString().trim().equals("")) {
					canclecode.setVisibility(View.VISIBLE);
				}
				canclephone.setVisibility(View.GONE);
				canclepwd.setVisibility(View.GONE);
			}
			viewFocus = 2;
			break;
		default:
			break;
		}
		// Returning false lets the EditText handle the touch itself, so it still takes focus and
		// places the cursor.
		return false;
	}

	private void Countdown() {
		// Same checks as verification(), so no timer starts without a valid number.
		if (!etPhone.getText().toString().equals("")) {
			if (checkUPhones(etPhone.getText().toString())) {
				// 60 seconds in total, ticking once a second.
				time = new TimeCount(60000, 1000);
				time.start();
			} else {
				return;
			}

		} else {
			return;
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerification.setText("获取短信");
			btnVerification.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerification.setClickable(false);
			// Shows whole seconds left; for example, 42500 ms displays "42". The button stays
			// unclickable until onFinish restores its label.
			btnVerification.setText(millisUntilFinished / 1000 + "");
		}
	}
}
