/*
 * Shows a title and body text passed in the "Title" and "Content" extras and closes when the
 * header's left button is tapped.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevel.R;

/**
 * 搜索无结果时，显示传入的标题和内容
 * 
 */
public class SearchNoResultActivity extends Activity {
	private TextView mHeadTitleTextView;
	private TextView mContentTextView;
	private Button mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_noresult);

		Intent intent = getIntent();
		// getStringExtra gives null when the starting intent lacks the extra.
		String title = intent.getStringExtra("Title");
		String content = intent.getStringExtra("Content");

		mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(title);

		mContentTextView = (TextView) findViewById(R.id.tv_content);
		mContentTextView.setText(content);

		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the activity below in the back stack.
				finish();
			}
		});
	}
}
