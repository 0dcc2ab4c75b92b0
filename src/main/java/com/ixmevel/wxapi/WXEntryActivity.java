/*
 * Handles the result of a WeChat share: it shows a toast for the outcome and, on success, asks the
 * shop service in the background to credit the user with points, then closes. onCreate hands the
 * launching intent to the WeChat API, which calls back onResp on this activity. The reward request
 * reads static state from DataManager and UserInfoManager, so that state must be set before the
 * share is sent.
 */
package com.ixmevel.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.Log;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.net.URLEncoder;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 微信分享注册APPID
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent dispatches the intent to onReq or onResp on this handler, and neither
        // callback runs without it.
        api.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // is_friend_flag selects the description sent as shuoming: false labels the share
                // as sent to a friend, true as sent to the timeline.
                if (!DataManager.is_friend_flag) {
                    type = "转发至朋友";
                } else {
                    type = "转发至朋友圈";
                }
                // The request credits a fixed fenshu of 3, with the URL-encoded description and
                // the current commid.
                String url = "http://api.shop.example:7456/Shop_Service/Integral?userid=" + UserInfoManager.UserId + "&fenshu=3"
                        + "&shuoming=" + URLEncoder.encode(type) + "&commid=" + DataManager.commid;
                new UpDataBalanceAsyncTask().execute(url);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // result holds a string resource id rather than text, and every branch of the switch sets
        // it.
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

        // The activity finishes right after the task starts, and the task reports its result
        // through the application context.
        finish();

    }

    class UpDataBalanceAsyncTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            String success = "";
            // params[0] must be the request URL as a String, or the cast throws before the try
            // block.
            String url = (String) params[0];
            try {
                BufferedReader bufferedReader = Get.getData(url);
                if (bufferedReader != null) {
                    String result = Utils.bufferedReader2String(bufferedReader);
                    JSONObject json = JSON.parseObject(result);
                    success = json.getString("Success");
                    Log.e(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The empty string is what doInBackground returns when the reader is null or an
            // exception is caught, and it is shown as no network connection.
            if ("".equals(result)) {
                ToastUtils.show(getApplicationContext(), "无网络连接");
            } else if ("操作成功".equals(result)) {
            } else if ("已达到上限".equals(result)) {
            }

        }
    }
}
