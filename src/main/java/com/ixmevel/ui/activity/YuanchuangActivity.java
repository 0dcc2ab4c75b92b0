/*
 * Sets the title bar text and back button, then adds one YuanchuangFragment to llt_yuanchuang
 * under the tag "yuanchuang".
 */
package com.ixmevel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.ui.fragment.YuanchuangFragment;

/**
 * 个人中心进入的原创页面：llt_yuanchuang 中放置 YuanchuangFragment。
 */
public class YuanchuangActivity extends FragmentActivity {
	private Button btn_headLeft;
	private TextView tv_headTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuanchuang);

		btn_headLeft = (Button) findViewById(R.id.btn_headLeft);
		tv_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		tv_headTitle.setText("原创");
		btn_headLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed is used rather than finish, so the fragment manager's back stack
				// is consulted before the activity closes.
				onBackPressed();
			}
		});

		getSupportFragmentManager().beginTransaction()
				.add(R.id.llt_yuanchuang, new YuanchuangFragment(), "yuanchuang").commit();
	}
}
