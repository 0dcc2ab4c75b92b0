// Stand-in for the wbtech UMS analytics SDK: nothing is collected or sent.
package com.wbtech.jkums;

import android.content.Context;

public class UmsAgent {

	public static void initBaseSetting(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void postClientData(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
