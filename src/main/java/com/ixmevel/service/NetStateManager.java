/*
 * Defines network-state codes and one shared static NetState, which starts as NetTYPE_NOLINE (0).
 */
package com.ixmevel.service;

public class NetStateManager {

	public static final int NetTYPE_NOLINE = 0;// 未连接网络
	public static final int NetTYPE_WIFI_ONLINE = 1;// WIFI在线
	public static final int NetTYPE_WIFI_OFFINE = 2;// WIFI断开
	public static final int NetTYPE_OTHER_ONLINE = 3;// 其它在线
	public static final int NetTYPE_OTHER_OFFLINE = 4;// 其它断开
	public static int NetState = NetTYPE_NOLINE;
}
