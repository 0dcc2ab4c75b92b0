// Stand-in for the WeChat Open SDK (libammsdk): the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** WeChat's API level; sharing to moments needs 0x21020001 or above. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat, which answers by starting <package>.wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Turns WeChat's answer intent into a BaseResp for handler.onResp; false if it is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
