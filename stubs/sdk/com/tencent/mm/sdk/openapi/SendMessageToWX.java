// Stand-in for the WeChat Open SDK (libammsdk): sharing a message to a chat or to moments.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	/** The command type of this request and its answer. */
	public static final int COMMAND = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public int getType() {
			return COMMAND;
		}
	}

	public static class Resp extends BaseResp {
	}
}
