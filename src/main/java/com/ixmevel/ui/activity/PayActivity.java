/*
 * Has no layout of its own: onCreate only shows SelectPayMode, and the listener's
 * refreshPriorityUI callback is used solely to finish this activity.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixmevel.R;
import com.ixmevel.util.SelectPayMode;

/**
 * Recharge screen: shows the pay-mode dialog and closes when the dialog is dismissed.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SelectPayMode(this, R.style.SelectPay, new AccountDetailActivity.PriorityListener() {
			@Override
			public void refreshPriorityUI() {
				finish();
			}
		}).show();
	}
}
