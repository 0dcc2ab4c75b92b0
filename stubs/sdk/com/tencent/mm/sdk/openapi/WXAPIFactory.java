// Stand-in for the WeChat Open SDK (libammsdk), standing in for the WeChat app as well.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat app of this stand-in: a sent request is recorded in sentReqs and answered by starting
 * <package>.wxapi.WXEntryActivity with the answer (userAnswer) in its intent.
 */
public class WXAPIFactory {
	/** Intent extras of WeChat's answer. */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	/** The API level the installed WeChat reports; a test may set an older one. */
	public static int wxAppSupportAPI = 0x21020001;
	/** What the WeChat user does with the next shares: ERR_OK sends, ERR_USER_CANCEL etc. don't. */
	public static int userAnswer = BaseResp.ErrCode.ERR_OK;
	/** Every request handed to WeChat, oldest first. */
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// This stub ignores appId and always answers true. The WeChat SDK answers false when
			// registration fails, for example when WeChat is not installed.
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return wxAppSupportAPI;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentReqs.add(req);
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_ERRCODE, userAnswer);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)
					|| intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != SendMessageToWX.COMMAND) {
				return false;
			}
			BaseResp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
