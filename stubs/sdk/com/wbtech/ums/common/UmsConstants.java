// Stand-in for the wbtech UMS analytics SDK: its settings.
package com.wbtech.ums.common;

public class UmsConstants {
	public static boolean DebugMode = false;
}
