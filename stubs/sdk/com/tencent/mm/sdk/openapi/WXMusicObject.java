// Stand-in for the WeChat Open SDK (libammsdk): a shared piece of music.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	/** The web page of the music. */
	public String musicUrl;
	/** The audio itself. */
	public String musicDataUrl;
}
