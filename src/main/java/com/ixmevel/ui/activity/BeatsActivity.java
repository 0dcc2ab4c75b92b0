/*
 * Lists the titles of Constants.beans. A tap stores that voice's semitone shift in the shared
 * Settings.SemiTones, starts SoundTouchClient.convert(), returns the title and closes. Titles are
 * built in the same order as Constants.beans, so one list position indexes both.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixmevel.R;
import com.ixmevel.model.BeatsBean;
import com.ixmevel.soundtouch.Settings;
import com.ixmevel.soundtouch.SoundTouchClient;
import com.ixmevel.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 魔音：选择一种声音，按其音调重新转换录音，返回结果码 40 和声音名称 "title"。
 */
public class BeatsActivity extends Activity {
	private ListView beats_lv_list;
	private Button beats_btn_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beats);

		beats_lv_list = (ListView) findViewById(R.id.beats_lv_list);
		beats_btn_cancle = (Button) findViewById(R.id.beats_btn_cancle);

		List<String> titles = new ArrayList<String>();
		for (BeatsBean bean : Constants.beans) {
			titles.add(bean.getTitle());
		}
		beats_lv_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_beats_item,
				R.id.list_beats_item_tv_title, titles));
		beats_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BeatsBean bean = Constants.beans.get(position);
				// The shift is handed over only through this static field, so it is set before
				// convert() is started.
				Settings.SemiTones = bean.getRate();
				// The Handler is created here on the UI thread, and the activity finishes right
				// after, so convert() is not awaited.
				new SoundTouchClient(new Handler()).convert();
				Intent intent = new Intent();
				intent.putExtra("title", bean.getTitle());
				setResult(40, intent);
				finish();
			}
		});

		// Finishing without setResult leaves the result at RESULT_CANCELED, so callers can tell a
		// cancel from code 40.
		beats_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
