/*
 * Shows the account login screen, with a phone field, a password field, a login button and
 * title-bar buttons for back, register and password recovery. onCreate looks up the views in
 * initWidgets before setOnclick attaches listeners to them. Touching a field records which one was
 * touched and toggles its clear icon. The keyboard listener uses that record to scroll the form
 * once for each keyboard opening and to put focus back on the touched field. Login checks both
 * fields against the same patterns the text watchers use, then hands a JSON request to
 * AsyncTaskForLoginAndRegister.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.ixmevel.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帐户登录注册页
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener{

	private Button btnBack;
	private Button btnRegister;
	// 忘记密码
	private Button btnFindPwd;
	private Button btnLogin;
	
	/**
	 * True once the form has been scrolled for the current keyboard opening; hiding the keyboard
	 * resets it, so each opening scrolls only once.
	 */
	private boolean scrolledForKeyboard;
	private ImageView canclephone;
	private ImageView canclepwd;
	/**
	 * Which field was last touched: 0 for the phone field, 1 for the password field; onTouch sets
	 * it and the keyboard-show callback reads it.
	 */
	private int viewFocus;
	
	// 标题
	private TextView tvCenter;
	private EditText etPhone;
	private EditText etUserPwd;
	private RadioGroup mRadioGroup;
	/**
	 * Copied from the fields by judgeEdtext just before login checks them; null until the first
	 * login tap.
	 */
	private String userPhone;
	private String pwd;
	private ScrollView mScrollView;
	//监听键盘的弹出
	private KeyboardListenRelativeLayout mainView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityManager.getInstance().addActivity(this);

		// initWidgets must run first, because setOnclick attaches listeners to the views it looks
		// up.
		initWidgets();
		setOnclick();
	}
	
	private void setOnclick() {
		btnLogin.setOnClickListener(this);
		//设置忘记密码下划线
		btnFindPwd.setOnClickListener(this);
		btnFindPwd.setOnTouchListener(this);
		btnFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnBack.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnRegister.setOnTouchListener(this);
		canclephone.setOnClickListener(this);
		canclepwd.setOnClickListener(this);
		etPhone.setOnTouchListener(this);
		etUserPwd.setOnTouchListener(this);
		//获得最外面的布局，加入键盘监听实现ScrollView的滚动
		 mainView =(KeyboardListenRelativeLayout)findViewById(R.id.keyboardRelativeLayout);
		 //注册键盘状态监听器
		 mainView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// 键盘隐藏
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					scrolledForKeyboard =false;
					break;
				// 键盘弹出
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
					//键盘弹出，并且scrolledForKeyboard=false的时候，滚动和设置焦点
					if (!scrolledForKeyboard) {
						// Scrolls to the bottom of the form, then clears focus, which drops the
						// caret; the branch below puts it back on the field recorded in viewFocus.
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						mScrollView.clearFocus();
						scrolledForKeyboard = true;
					}
					// Runs on every keyboard show, not only the first, so focus follows the last
					// touched field.
					if (viewFocus==0) {
						etPhone.requestFocus();
					}else {
						etUserPwd.requestFocus();
					}
					
					break;
				}
				
			}

		});
		//设置ScrollView的是实例方便上面操作
		mScrollView =(ScrollView)findViewById(R.id.scrollView1);

		
		//输入时校验手机号
		etPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//设置删除按钮可见
				canclephone.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks only from 11 characters, the length the phone pattern needs, so shorter
				// input raises no toast while typing; at 12 or more the pattern cannot match, so
				// each further keystroke shows the toast again.
				if (s.length() > 11 || s.length()==11) {
					if (!checkUPhones(s.toString())) {
						ToastUtils.show(LoginActivity.this, "请输入正确的手机号码");
						return;
					}
					
				}
				
			}
		});
		//输入正确的密码
		etUserPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//隐藏手机号删除按钮
				canclephone.setVisibility(View.GONE);
				//设置删除按钮可见
				canclepwd.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp =s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Warns only above 12 characters, where \w{6,12} cannot match; a 4-character
				// password passes silently here and is caught by login instead.
				if (s.length() > 12) {
					if (!checkUPassword(s.toString())) {
						ToastUtils.show(LoginActivity.this, "请输入6到12位密码");
						return;
					}
				}
			}
		});
		
		
	}
	private CharSequence temp;

	private void initWidgets() {
		// 手机号
		etPhone = (EditText) this.findViewById(R.id.et_user_phone);
		// 密码
		etUserPwd = (EditText) this.findViewById(R.id.et_user_pwd);
		// 登录按钮
		btnLogin = (Button) this.findViewById(R.id.btn_login);
		// 　忘记密码
		btnFindPwd = (Button) this
				.findViewById(R.id.btn_retrieve_password);
		// 返回按钮
		btnBack = (Button) this.findViewById(R.id.btn_left);
		// 注册按钮
		btnRegister = (Button) findViewById(R.id.btn_right);
		// Reuses the shared title bar: the left button becomes back, the right becomes register,
		// and the tab radio group from the same layout is hidden.
		tvCenter = (TextView) this.findViewById(R.id.layout_title);
		tvCenter.setText("我的账户");
		tvCenter.setVisibility(View.VISIBLE);
		btnRegister.setVisibility(View.VISIBLE);
		btnRegister.setBackgroundResource(R.drawable.button_register);
		btnRegister.setText("注册");
		btnRegister.setTextColor(Color.WHITE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.button_return_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setVisibility(View.GONE);
		canclephone = (ImageView) findViewById(R.id.cancle_login_phone);
		canclepwd = (ImageView) findViewById(R.id.cancle_login_pwd);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.cancle_login_phone:
		    etPhone.setText("");
			canclephone.setVisibility(View.GONE);
			break;
		case R.id.cancle_login_pwd:
		    etUserPwd.setText("");
			canclepwd.setVisibility(View.GONE);
			break;
		case R.id.btn_retrieve_password:
			startActivity(new Intent(LoginActivity.this,
					RetrievePasswordActivity.class));
			break;
		// finish removes login from the back stack, so backing out of registration does not return
		// here.
		case R.id.btn_right:
			Intent intent = new Intent(LoginActivity.this, RegActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		}

	}

	// 登录调回接口
	private void login() {
		// judgeEdtext must run first: it copies the field text into userPhone and pwd, which the
		// two checks below read.
		if (judgeEdtext()) {
			// 对手机号进行校验
			if (checkUPhones(userPhone)) {
				// 密码长度 6－12位密码
				if (checkUPassword(pwd)) {
					try {
						// 向服务端发起登录请求
						JSONObject json = new JSONObject();
						json.put("Phone", userPhone);
						json.put("Psw", pwd);
						// The request carries the phone, the password and two fixed routing
						// values; the task gets the JSON text plus the type string login.
						json.put("Event", "RegAct");
						json.put("Commond", "UserLogin");
						String type = "login";
						new AsyncTaskForLoginAndRegister(this).execute(
								json.toString(), type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.show(this, "请输入6到12位密码");
				}
			} else {
				ToastUtils.show(this, "请输入正确的手机号");
			}
		}

	}

	private boolean judgeEdtext() {
		boolean flag = false;
		// An empty field gives an empty string, not null, so only the equals test trips here; a
		// phone made of spaces passes and is left to checkUPhones.
		userPhone = etPhone.getText().toString();
		pwd = etUserPwd.getText().toString();
		if (userPhone == null || userPhone.equals("")) {

			ToastUtils.show(this, "请输入用户名");
		} else if (pwd == null || pwd.equals("")) {

			ToastUtils.show(this, "请输入密码");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_user_phone:
			// On press the clear icon shows only when the field holds non-blank text, and the
			// other field's icon is hidden.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!etPhone.getText().toString().trim().equals("")) {
					canclephone.setVisibility(View.VISIBLE);
				} 
				canclepwd.setVisibility(View.GONE);
				
			}
			// Set on every touch event reaching this field, not just the press.
			viewFocus =0;
			break;
		case R.id.et_user_pwd:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!etUserPwd.getText().toString().trim().equals("")) {
					canclepwd.setVisibility(View.VISIBLE);
				}
				
				canclephone.setVisibility(View.GONE);
			}
			viewFocus =1;
			break;
		case R.id.btn_retrieve_password:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnFindPwd.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnFindPwd.setTextColor(Color.GRAY);
			}
			break;
		case R.id.btn_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnRegister.setTextColor(Color.RED);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnRegister.setTextColor(Color.WHITE);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still takes focus, opens the
		// keyboard and fires its click listener.
		return false;
	}

/**
 * 手机号校验
 * @param mobiles  手机号
 * @return　ｔｒｕｅ校验通过 false没有通过
 */
	public boolean checkUPhones(String mobiles){
		// Accepts exactly 11 digits: 13, 14 or 18 plus any digit, or 15 plus any digit but 4, then
		// 8 more digits; a number starting 154 fails while one starting 155 passes. The pattern is
		// compiled on each call.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
/**
 * 密码校验 
 * @param pwd 密码
 * @return 密码是否通过校验,true 是，false 否
 */
  private boolean checkUPassword(String pwd){
	// \w allows ASCII letters, digits and underscore; a 5-character password, or one containing a
	// hyphen, fails.
	return pwd.matches("\\w{6,12}");
  }
}
