// Stand-in for the BXPay SMS billing SDK.
package com.bx.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment is ever made: pay() answers "cancel" unless a test's own call to setNextResult says
 * otherwise for the next payment.
 */
public class BXPay {
	private static String nextResult = "cancel";

	public interface PayCallback {
		/** ret.get("result") is "success", "error" or "cancel". */
		void pay(Map<String, String> ret);
	}

	public BXPay(Context context) {
	}

	/** For tests only: the result the next pay() answers ("success", "error" or "cancel"). */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/** Answers on the main thread, once, then falls back to "cancel". */
	public void pay(String payCode, final PayCallback callback) {
		final Map<String, String> ret = new HashMap<String, String>();
		synchronized (BXPay.class) {
			ret.put("result", nextResult);
			nextResult = "cancel";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.pay(ret);
			}
		});
	}
}
