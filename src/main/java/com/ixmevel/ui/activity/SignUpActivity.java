/*
 * Runs the daily check-in screen. onCreate reads a per-date flag through UserInfoManager, keyed by
 * Utils.getData(), and shows either the check-in button or the already-checked-in button. Tapping
 * check-in makes signUp build a GET URL from DataManager keys and start SignUpTask. SignUpTask
 * parses the JSON reply, and on a count of 0 or 1 it stores the flag under the same key and swaps
 * the two buttons. The activity and the task share the userManager field and both button fields.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener{
    private UserInfoManager userManager;
    private TextView mHeadTitleTextView;
    private Button mBackButton;
    private Button mSignUpButton;
    private Button mSignedButton;

    /**
     * Sent as the description parameter; signUp URL-encodes it as UTF-8 because it is not ASCII.
     */
    private static final String ShuoMing = "每日签到";
    /**
     * Score sent with every check-in request; it is always 1.
     */
    private static final int Fenshu = 1;
    private static final String TAG = SignUpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mBackButton = (Button)findViewById(R.id.btn_headLeft);
        mBackButton.setOnClickListener(this);
        mSignedButton = (Button)findViewById(R.id.btn_signed);
        mSignedButton.setOnClickListener(this);
        mHeadTitleTextView = (TextView)findViewById(R.id.tv_headTitle);
        mHeadTitleTextView.setText(R.string.signup);
        mSignUpButton = (Button)findViewById(R.id.btn_signup);
        mSignUpButton.setOnClickListener(this);
        userManager = new UserInfoManager(this);
        // The key is the value Utils.getData() returns, the same key onPostExecute writes with, so
        // the button shown here matches the last stored result for that key.
        if(userManager.getSignUpInSP(Utils.getData())) {
            mSignedButton.setVisibility(View.VISIBLE);
            mSignUpButton.setVisibility(View.GONE);
        } else {
            mSignedButton.setVisibility(View.GONE);
            mSignUpButton.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        // All three buttons share this listener, so the view id selects the action.
        switch(v.getId()) {
            case R.id.btn_signup:
                signUp();
                break;
                
            case R.id.btn_signed:
            	ToastUtils.show(this, "今天您已签到啦，明天再来吧 ^^");
            	break;

            case R.id.btn_headLeft:
                finish();
                break;

            default:
                break;
        }
    }

    private void signUp() {
        // The URL is SignUrl followed by USERID=UserId, AND, FENSHU=1, AND, SHUOMING=encoded text,
        // with DataManager supplying each key and separator; UserId is the static field that
        // UserInfoActivity's LoadUserInfoTask also fills.
        String urlString = DataManager.SignUrl;
        //拼接获取url
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(urlString);

        //添加用户id
        StringBuilder useridStr = new StringBuilder();
        useridStr.append(DataManager.USERID).append(DataManager.EQUAL).append(UserInfoManager.UserId);
        urlBuffer.append(useridStr.toString());
        // AND goes before each following parameter, so the last parameter has none after it.
        urlBuffer.append(DataManager.AND);

        //添加分数
        StringBuilder fenshuStr = new StringBuilder();
        fenshuStr.append(DataManager.FENSHU).append(DataManager.EQUAL).append(Fenshu);
        urlBuffer.append(fenshuStr.toString());
        urlBuffer.append(DataManager.AND);

        //添加说明
        StringBuffer shuomingBuffer = new StringBuffer();
        try {
            shuomingBuffer.append(DataManager.SHUOMING);
            shuomingBuffer.append(DataManager.EQUAL);
            // UTF-8 is always supported by Java, so the catch should not run; if it did, the key
            // and equal sign would still be appended with an empty value.
            shuomingBuffer.append(URLEncoder.encode(ShuoMing, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlBuffer.append(shuomingBuffer.toString());
        
        // The request runs off the main thread, and the UI changes wait for onPostExecute.
        new SignUpTask().execute(urlBuffer.toString());
    }

    /**
     * Fetches the reply body as a string in the background; every exception is printed and leaves
     * resultString null.
     */
    class SignUpTask extends AsyncTask<Object, Void, String> {
        private String resultString;

        @Override
        protected String doInBackground(Object... params) {
            try {
                String urlStrParam = (String) params[0];
                BufferedReader reader = Get.getData(urlStrParam);
                // The body is stored in the field, and onPostExecute reads the field rather than
                // its parameter; both hold the same value because doInBackground returns the
                // field.
                resultString = Utils.bufferedReader2String(reader);
                Log.i("SignUpActivity", resultString);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultString;
        }
        @Override
        protected void onPostExecute(String result) {
            // A null result (no answer) shows the network failure; the server's ParameterInvalide
            // text ends the task with no feedback to the user.
            if(resultString != null && !resultString.equals(getString(R.string.ParameterInvalide))) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // count picks the branch: 0 means success, 1 means already checked in, and any
                    // other value shows the server's Success text; both keys are read first, so a
                    // missing key ends in the JSONException toast.
                    int count = jsonObject.getInt("count");
                    String msg = jsonObject.getString("Success");
                    if(count == 0) { //签到成功
                    	ToastUtils.show(SignUpActivity.this, "签到成功");
                        // Stores the flag under the current key so the next onCreate shows the
                        // already-checked-in button.
                        userManager.setSignUpInSP(Utils.getData(), true);
                        mSignUpButton.setVisibility(View.GONE);
                        mSignedButton.setVisibility(View.VISIBLE);
                    } else if(count == 1) { //签到失败，当日已签到
                    	ToastUtils.show(SignUpActivity.this, "今天您已签到啦，明天再来吧 ^^");
                        // The server's state is kept as today's flag too.
                        userManager.setSignUpInSP(Utils.getData(), true);
                        mSignUpButton.setVisibility(View.GONE);
                        mSignedButton.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.show(SignUpActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(SignUpActivity.this, e.toString());
                }
            } else if (resultString == null) {
                ToastUtils.show(SignUpActivity.this, getString(R.string.network_error));
            }
        }
    }
}
