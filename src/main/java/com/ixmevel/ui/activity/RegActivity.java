/*
 * Runs a phone-number sign-up screen with four text fields (phone, password, SMS code, invite
 * code), each with its own clear icon. One button requests an SMS code and starts a 120-second
 * countdown that locks it; another validates the input and sends it, with device identifiers,
 * through AsyncTaskForLoginAndRegister. Touch handlers record the last touched field in viewFocus,
 * and the keyboard listener uses it to restore focus after scrolling the form down. judgeEdtext
 * must run before the phone and password checks in register, because it copies the field text into
 * phone, pwd and sms.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RegActivity extends Activity implements View.OnClickListener,
View.OnTouchListener {
private ScrollView mScrollView;

private EditText etPhone, etPwd, etVerification, etInvite; // 手机号码，密码输入框
private Button btnRegister, btnBack, btnVerification; // 注册，返回

private LinearLayout checkbox;
private Button btnRight;
private TextView tvCenter;
private RadioGroup rgp;
private ImageView canclephone, canclecode, canclepwd, cancleinvite;// 取消按钮
private static final String TAG = RegActivity.class.getSimpleName();
/**
 * Holds the timer from the latest valid code request, so onDestroy can cancel it; stays null until
 * one is made.
 */
private TimeCount time;
// 账号，密码，验证码
private String phone;
private String pwd;
private String sms;
private KeyboardListenRelativeLayout mainView;
/**
 * True from the first keyboard-show event until the next hide, so the form is scrolled to the
 * bottom only once each time the keyboard appears.
 */
private boolean scrolledForKeyboard;
/**
 * Index of the field to refocus when the keyboard appears: 0 is phone, 1 is password, 2 is
 * verification code. Set by onTouch, and 0 by default.
 */
private int viewFocus;
/**
 * Cursor span read in the verification watcher and used to delete the character that pushed the
 * code past six.
 */
private int editStart;
private int editEnd;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    // Registers this screen with the app-wide ActivityManager list.
    ActivityManager.getInstance().addActivity(this);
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
    etPhone = (EditText) findViewById(R.id.et_register_phone);
    etPwd = (EditText) findViewById(R.id.et_register_pwd);
    etVerification = (EditText) findViewById(R.id.et_verification);
    etInvite = (EditText) findViewById(R.id.et_invite);

    btnRegister = (Button) findViewById(R.id.btn_register);
    btnVerification = (Button) findViewById(R.id.btn_verification);
    btnBack = (Button) findViewById(R.id.btn_left);
    btnBack.setBackgroundResource(R.drawable.button_return_back);
    btnRight = (Button) findViewById(R.id.btn_right);
    btnRight.setVisibility(View.GONE);
    rgp = (RadioGroup) findViewById(R.id.radioGroup);
    rgp.setVisibility(View.GONE);
    tvCenter = (TextView) findViewById(R.id.layout_title);
    tvCenter.setText("注册");
    tvCenter.setVisibility(View.VISIBLE);
    checkbox = (LinearLayout) findViewById(R.id.checkbox);
    canclephone = (ImageView) findViewById(R.id.canclephone);
    canclecode = (ImageView) findViewById(R.id.canclecode);
    canclepwd = (ImageView) findViewById(R.id.canclepwd);
    cancleinvite = (ImageView) findViewById(R.id.cancleinvite);

    mainView = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
    // The listener reads mScrollView only when it is called, so it can be registered before
    // mScrollView is assigned at the end of this method.
    mainView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state) {
            case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                if (!scrolledForKeyboard) {
                    // Scrolling to the bottom and clearing focus drops the focus from the field
                    // being edited; the requestFocus calls below give it back to the field chosen
                    // by viewFocus.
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

            case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                scrolledForKeyboard = false;
                break;
            }
        }
    });
    mScrollView = (ScrollView) findViewById(R.id.scrollView1);
}

/**
 * Wires clicks and touches to this activity's onClick and onTouch, then adds one TextWatcher per
 * field to show its clear icon once the field has text.
 */
private void setOnclick() {
    btnRegister.setOnClickListener(this);
    btnVerification.setOnClickListener(this);
    btnBack.setOnClickListener(this);
    checkbox.setOnClickListener(this);
    canclephone.setOnClickListener(this);
    canclepwd.setOnClickListener(this);
    canclecode.setOnClickListener(this);
    cancleinvite.setOnClickListener(this);
    etPhone.setOnTouchListener(this);
    etPwd.setOnTouchListener(this);
    etVerification.setOnTouchListener(this);
    etInvite.setOnTouchListener(this);
    // 对电话号输入框监听
    etPhone.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() > 0) {
                canclephone.setVisibility(View.VISIBLE);
            } else {
                canclephone.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Warns once the text reaches 11 characters without matching the phone pattern, and
            // again on every later edit while it stays invalid; for example, typing a 12th digit
            // shows the toast.
            if ((s.length() > 11 || s.length() == 11)
                    && checkUPhones(s.toString()) != true) {
                ToastUtils.show(RegActivity.this, "请输入正确的手机号码");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            if (s.length() > 0) {
                canclephone.setVisibility(View.VISIBLE);
            }
        }
    });
    // 对密码输入框监听
    etPwd.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() > 0) {
                canclepwd.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text longer than 12 characters can never match checkUPassword, so the toast shows on
            // every edit past 12 characters; shorter text is not checked here.
            if (s.length() > 12 && checkUPassword(s.toString()) != true) {
                ToastUtils.show(RegActivity.this, "请输入6到12位密码");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            if (s.length() > 0) {
                canclepwd.setVisibility(View.VISIBLE);
            }
        }
    });
    // 对验证码输入框监听
    etVerification.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() > 0) {
                canclecode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 这里的数字 “6”就是你想要的字数
            editStart = etVerification.getSelectionStart();
            editEnd = etVerification.getSelectionEnd();
            // Keeps the code at six characters by deleting the one just before the cursor. For
            // example, typing a seventh digit at the end gives editStart 7, so delete(6, 7)
            // removes that digit.
            if (s.length() > 6) {
                s.delete(editStart - 1, editEnd);

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            if (s.length() > 0) {
                canclecode.setVisibility(View.VISIBLE);
            }
        }
    });
    // 对邀请码输入框监听
    etInvite.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() > 0) {
                cancleinvite.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            if (s.length() > 0) {
                cancleinvite.setVisibility(View.VISIBLE);
            }
        }
    });
}

/**
 * One handler for every clickable view, chosen by view id: back closes the screen, each clear icon
 * empties its field and hides itself, and the terms row opens a web page in a viewer app.
 */
@Override
public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_left:
        finish();
        break;
    case R.id.canclephone:
        etPhone.setText("");
        canclephone.setVisibility(View.GONE);
        break;
    case R.id.canclepwd:
        etPwd.setText("");
        canclepwd.setVisibility(View.GONE);
        break;
    case R.id.cancleinvite:
        etInvite.setText("");
        cancleinvite.setVisibility(View.GONE);
        break;
    case R.id.canclecode:
        etVerification.setText("");
        canclecode.setVisibility(View.GONE);
        break;
    case R.id.btn_verification:
        // verification and Countdown run the same phone checks, so the countdown starts only when
        // a code request was actually sent.
        verification();
        Countdown();
        break;
    case R.id.btn_register:
        register();
        break;
    case R.id.checkbox:
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/read.htm"));   
        startActivity(intent);
        break;
    default:
        break;
    }
}

/**
 * Sends the phone number to AsyncTaskForLoginAndRegister with the type "sms" to request a code. An
 * empty or invalid number only shows a toast.
 */
private void verification() {
    if (etPhone.getText().toString().equals("") != true) {
        if (checkUPhones(etPhone.getText().toString())) {
            // 手机号码正确
            String typesms = "sms";
          new AsyncTaskForLoginAndRegister(RegActivity.this).execute(
          etPhone.getText().toString(), typesms);
        } else {
            ToastUtils.show(RegActivity.this, "请输入正确的手机号码");
        }

    } else {
        ToastUtils.show(RegActivity.this, "请输入手机号码");
    }
}

// 注册事件
private void register() {
    if (judgeEdtext()) {
        if (checkUPhones(phone)) {
            if (checkUPassword(pwd)) {
                Map<String, String> parma = new HashMap<String, String>();
                try {
                    parma.put("phone", phone);
                    parma.put("code", sms);
                    parma.put("password", pwd);
                    // The "falg" key and its value "0" are sent exactly as written.
                    parma.put("falg", "0");
                    // The invite code is optional and sent as an empty string when blank.
                    parma.put("Invitation", etInvite.getText().toString());// 邀请码
                    parma.put("imei", getIMEI(RegActivity.this));
                    parma.put("imsi", getIMSI(RegActivity.this));
                    String macString = getLocalMacAddress();
                    parma.put("maccode", macString);
                    String numString = testApplicationMetaData();
                    parma.put("NumID", numString);
                    parma.put("Sys", "Android");
                    String type = "reg";
                    String Urlparma = Utils.getURL(DataManager.RegisterUrl,
                            "RegUser", parma);
                    AsyncTaskForLoginAndRegister atLogin = new AsyncTaskForLoginAndRegister(
                            RegActivity.this);
                    atLogin.execute(Urlparma, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(RegActivity.this, "请输入6到12密码");
            }
        } else {
            ToastUtils.show(RegActivity.this, "请输入正确的手机号");
        }
    }
}

// 注册输入框是否为空
private boolean judgeEdtext() {
    boolean flag = false;
    phone = etPhone.getText().toString();
    pwd = etPwd.getText().toString();
    sms = etVerification.getText().toString();// 验证码
    if (phone == null || phone.equals("")) {
        ToastUtils.show(RegActivity.this, "请输入手机号");
    } else {
        if (pwd == null || pwd.equals("")) {
            ToastUtils.show(RegActivity.this, "请输入密码");
        } else {
            if (sms == null || sms.equals("")) {
                ToastUtils.show(RegActivity.this, "请输入验证码");
            } else {
                flag = true;
            }
        }
    }
    return flag;
}

// 验证输入的是否是手机号码
public boolean checkUPhones(String mobiles) {
    Pattern p = Pattern
            .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
    Matcher m = p.matcher(mobiles);
    return m.matches();
}

// 验证输入密码长度 （6到12位字母和数字）
private boolean checkUPassword(String pwd) {
    // matches tests the whole string, so only 6 to 12 word characters (letters, digits,
    // underscore) pass. For example, "abc123" passes, while "abc12" and "abc 123" fail.
    return pwd.matches("\\w{6,12}");
}

@Override
public boolean onTouch(View v, MotionEvent event) {
    switch (v.getId()) {
    case R.id.et_register_phone:
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!etPhone.getText().toString().trim().equals("")) {
                canclephone.setVisibility(View.VISIBLE);
            }
            canclecode.setVisibility(View.GONE);
            canclepwd.setVisibility(View.GONE);
            cancleinvite.setVisibility(View.GONE);
        }
        viewFocus = 0;
        break;

    case R.id.et_register_pwd:
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!etPwd.getText().toString().equals("")) {
                canclepwd.setVisibility(View.VISIBLE);
            }
            canclephone.setVisibility(View.GONE);
            canclecode.setVisibility(View.GONE);
            cancleinvite.setVisibility(View.GONE);
        }
        viewFocus = 1;
        break;
    case R.id.et_invite:
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!etInvite.getText().toString().trim().equals("")) {
                cancleinvite.setVisibility(View.VISIBLE);
            }
            canclephone.setVisibility(View.GONE);
            canclepwd.setVisibility(View.GONE);
            canclecode.setVisibility(View.GONE);
        }
        // The invite field leaves viewFocus unchanged, so a keyboard-show event after touching it
        // refocuses whichever of the other three fields was touched last.
        break;
    case R.id.et_verification:
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!etVerification.getText().toString().trim().equals("")) {
                canclecode.setVisibility(View.VISIBLE);
            }
            canclephone.setVisibility(View.GONE);
            canclepwd.setVisibility(View.GONE);
            cancleinvite.setVisibility(View.GONE);
        }
        viewFocus = 2;
        break;
    }
    return false;
}

// 验证码输入框倒计时
class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
    }

    public void onFinish() {// 计时完毕时触发
        btnVerification.setText("获取短信");
        btnVerification.setClickable(true);
    }

    public void onTick(long millisUntilFinished) {// 计时过程显示
        btnVerification.setClickable(false);
        // Shows whole seconds left; for example, 119500 ms left displays "119".
        btnVerification.setText(millisUntilFinished / 1000 + "");
    }
}

// 里面的时间是120秒
private void Countdown() {
    if (etPhone.getText().toString().equals("") == false) {
        if (checkUPhones(etPhone.getText().toString()) == true) {
            // Runs for 120000 ms total with a tick every 1000 ms.
            time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
            time.start();// 开始计时
        }
    }
}

/**
 * Returns null if the telephony lookup throws, since the exception is only printed.
 */
public String getIMEI(Context context) {
    String imei = null;
    try {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
    } catch (Exception e) {
        e.printStackTrace();
    }
    return imei;
}

public String getIMSI(Context context) {
    String imsi = null;
    try {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        // Falls back to the IMEI when no subscriber id is available, so the "imsi" parameter may
        // carry the IMEI or null.
        if (imsi == null || "".equalsIgnoreCase(imsi)) {
            imsi = getIMEI(context);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return imsi;
}

/**
 * Reads the manifest meta-data entry as an int and returns it as text. A missing key gives "0",
 * because Bundle.getInt defaults to 0, and any exception, such as absent meta-data, gives null.
 */
private String testApplicationMetaData() {

    String msg = null;

    try {

        ApplicationInfo appInfo = getPackageManager()
                .getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);

        msg = String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));

    } catch (Exception e) {

        e.printStackTrace();

    }

    return msg;
}

/**
 * Unlike the other identifier getters, this one has no try/catch, so a failure in the Wi-Fi lookup
 * propagates to register, which catches it and sends nothing.
 */
public String getLocalMacAddress() {
    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    return info.getMacAddress();
}

}
