/*
 * Shows the score_meaning layout under the ScoreMeaning title, and the header's left button closes
 * the screen.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevel.R;

public class ScoreMeaningActivity extends Activity {
	private TextView mHeadTitleTextView = null;
	private Button mBackButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_meaning);
		
		mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.ScoreMeaning);
		
		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		// Back only finishes the activity; no result is set for the caller.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
