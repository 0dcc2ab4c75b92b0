/*
 * Lets the user pick one music track from the device list, which MusicDataManager.getSDMusic loads
 * once. A tap previews the track through a Player that is created on first use and reused. A long
 * press stops any preview and finishes with result code 20 and a MusicBean extra. A guide image is
 * shown until tapped, tracked by "select_music_first" in the "isFirst" preferences.
 */
package com.ixmevel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixmevel.R;
import com.ixmevel.model.MusicBean;
import com.ixmevel.ui.adapter.MusicListAdapter;
import com.ixmevel.util.Constants;
import com.ixmevel.util.MusicDataManager;
import com.ixmevel.util.Player;
import com.ixmevel.util.Utils;

import java.util.List;

public class SelectMusicActivity extends Activity implements View.OnClickListener{

	private ImageView select_music_iv_first;
	SharedPreferences preferences;
	private ListView select_music_lv_list;
	private Context context = this;
	private List<MusicBean> musicBeans;
	private MusicListAdapter musicListAdapter;
	private Player player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_music);
		
		select_music_lv_list = (ListView) findViewById(R.id.select_music_lv_list);
		// The list is read once here; the screen has no path that reloads it.
		musicBeans = MusicDataManager.getSDMusic(context);
		musicListAdapter = new MusicListAdapter(context, musicBeans);
		select_music_lv_list.setAdapter(musicListAdapter);
		
		select_music_iv_first = (ImageView) findViewById(R.id.select_music_iv_first);
		select_music_iv_first.setVisibility(View.GONE);
		select_music_iv_first.setOnClickListener(this);
		

		preferences = this.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		if(preferences.getBoolean("select_music_first", true)){
			select_music_iv_first.setVisibility(View.VISIBLE);
			select_music_iv_first.setImageBitmap(Utils.zoomImg(Constants.ADD_MUSIC_FIRST_IV_PATH));
		}

		//监听ListViewItem点击
		//单击试听，长按选中退出界面
		select_music_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 has no entry in musicBeans, so it plays nothing, and other rows are offset
				// by one: row 1 plays musicBeans.get(0).
				if(position == 0) return;
				if(player == null){
					player = new  Player();
				}
				player.playUrl(musicBeans.get(position - 1).getPath());
				player.play();
			}
		});
		select_music_lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(player != null){
					player.stop();
					player = null;
				}
				// Row 0 returns a freshly constructed MusicBean rather than one from the list.
				MusicBean musicBean = position == 0 ? new MusicBean() : musicBeans.get(position - 1);
				Intent intent = new Intent();
		    	intent.putExtra("musicBean", musicBean);
		        setResult(20,intent);
				finish();
				return true;
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		// Stops the preview so it does not outlive the activity.
		if(player != null){		
			player.stop();
			player = null;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_music_iv_first:

			// Hiding the guide and storing false keeps it from showing on later launches.
			select_music_iv_first.setVisibility(View.GONE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("select_music_first", false);
			editor.commit();
			break;
		}
	}
}
