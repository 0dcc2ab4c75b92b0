/*
 * Lets the user pick a background music track from one of two pages: device music, or files in
 * Constants.COPY_DIR. The pages sit in a ViewPager with two tab labels above it. Tab clicks and
 * page swipes both go through selectedView and getData, and the selectedID field carries the
 * current page between the page listener and onClick, which ends by moving the pager to that page.
 * A tap previews a track through one shared Player, and a long press stops the preview and
 * finishes with result code 30 and a MusicBean extra. A one-time guide image is shown until it is
 * tapped, tracked in the "isFirst" preferences.
 */
package com.ixmevel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.MusicBean;
import com.ixmevel.ui.adapter.MusicListAdapter;
import com.ixmevel.ui.adapter.ViewPagerListAdapter;
import com.ixmevel.util.Constants;
import com.ixmevel.util.MusicDataManager;
import com.ixmevel.util.Player;
import com.ixmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectBgMusicActivity extends Activity implements View.OnClickListener{
	private TextView select_bg_music_tv_sd_music;
	private ListView select_bg_music_lv_sd_list;
	private TextView select_bg_music_tv_example_music;
	private ListView select_bg_music_lv_example_list;
	
	private ImageView select_bg_music_iv_first;
	SharedPreferences preferences;
	private ViewPager select_bg_music_vp;
	/**
	 * Page views in pager order: index 0 is the device list page and index 1 the example list
	 * page, matching the indexes taken by selectedView and getData.
	 */
	private List<View> listViews;
	private ViewPagerListAdapter viewPagerListAdapter;
	private View sd_music;
	private View example_music;
	
	/**
	 * The field initializer runs when the instance is constructed, so context is this activity
	 * itself.
	 */
	private Context context = this;

	private List<MusicBean> musicBeans;
	private List<MusicBean> musicExBeans;
	private MusicListAdapter musicSDListAdapter;
	private MusicListAdapter musicExampleListAdapter;
	
	/**
	 * Index of the page on screen, 0 or 1, kept in step with the pager so onClick can call
	 * setCurrentItem with it.
	 */
	private int selectedID = 0;
	private Player player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bg_music);
		
		LayoutInflater inflater = getLayoutInflater();
		listViews = new ArrayList<View>();
		// The page layouts are inflated without a parent, and their ListViews must be looked up
		// from these views rather than from the activity layout.
		sd_music = inflater.inflate(R.layout.vp_select_bg_music_sd_music, null);
		example_music = inflater.inflate(R.layout.vp_select_bg_music_example_music, null);
		listViews.add(sd_music);
		listViews.add(example_music);
		
		select_bg_music_tv_sd_music = (TextView) findViewById(R.id.select_bg_music_tv_sd_music);
		select_bg_music_tv_example_music = (TextView) findViewById(R.id.select_bg_music_tv_example_music);
		
		select_bg_music_lv_example_list = (ListView) example_music.findViewById(R.id.select_bg_music_lv_example_list);
		select_bg_music_lv_sd_list= (ListView) sd_music.findViewById(R.id.select_bg_music_lv_sd_list);
		
		select_bg_music_vp = (ViewPager) findViewById(R.id.select_bg_music_vp);
		
		//指导图点击关闭效果
		select_bg_music_iv_first = (ImageView) findViewById(R.id.select_bg_music_iv_first);
		// The guide is hidden first and shown below only while the stored flag is still true.
		select_bg_music_iv_first.setVisibility(View.GONE);
		select_bg_music_iv_first.setOnClickListener(this);
		
		// Starts on the device music page: highlights its tab and fills its list before the pager
		// gets its adapter.
		selectedView(0);
		getData(0);
		
	
		selectedID = 0;
		preferences = this.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		// The flag defaults to true, so the guide image appears until onClick stores false after
		// it is tapped.
		if(preferences.getBoolean("select_bg_music_first", true)){
			select_bg_music_iv_first.setVisibility(View.VISIBLE);
			select_bg_music_iv_first.setImageBitmap(Utils.zoomImg(Constants.ADD_BG_MUSIC_FIRST_IV_PATH));
		}
		
		viewPagerListAdapter = new ViewPagerListAdapter(listViews);
		select_bg_music_vp.setAdapter(viewPagerListAdapter);
		select_bg_music_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectedID = position;
				// Swiping to a page highlights its tab and reloads its list; any other position
				// only updates selectedID.
				switch (position) {
				case 0:
					selectedView(0);
					getData(0);
					break;
					
				case 1:
					selectedView(1);
					getData(1);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		//监听ListViewItem点击
		//单击试听，长按选中退出界面
		select_bg_music_lv_sd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats row 0 as not backed by musicBeans, so rows are offset by one: a
				// tap on row 3 plays musicBeans.get(2), and a tap on row 0 plays nothing.
				if( position != 0){
					// One Player is created lazily and reused for every preview until a long press,
					// back press or onDestroy stops it and clears it.
					if(player == null){
						player = new  Player();
						
					}
					player.playUrl(musicBeans.get(position-1).getPath());
					player.play();
				}		
			}
		});
		select_bg_music_lv_sd_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The preview is stopped and dropped before leaving so it does not keep playing
				// after finish.
				if(player != null){
					player.stop();
					player = null;
				}
				// A long press on row 0 returns a MusicBean whose path and name are empty strings;
				// any other row returns musicBeans.get(position - 1).
				if(position == 0){
					MusicBean musicBean = new MusicBean();
					musicBean.setPath("");
					musicBean.setName("");
					Intent intent = new Intent();
			    	intent.putExtra("musicBean", musicBean);
			        setResult(30,intent); 
					finish();
				}else{
					MusicBean musicBean = musicBeans.get(position-1);
					Intent intent = new Intent();
			    	intent.putExtra("musicBean", musicBean);
			        setResult(30,intent);
					finish();
				}
				
				return true;
			}
			
		});
		
		select_bg_music_lv_example_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if( position != 0){

					if(player == null){
						player = new  Player();
					}
					// Same one-row offset as the device list, but indexed into musicExBeans.
					player.playUrl(musicExBeans.get(position-1).getPath());
					player.play();
				}		
			}
		});
		select_bg_music_lv_example_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(player != null){
					player.stop();
					player = null;
				}
				if(position == 0){
					MusicBean musicBean = new MusicBean();
					musicBean.setPath("");
					musicBean.setName("");
					Intent intent = new Intent();
			    	intent.putExtra("musicBean", musicBean);
			        setResult(30,intent); 
					finish();
				}else{
					MusicBean musicBean = musicExBeans.get(position-1);
					Intent intent = new Intent();
			    	intent.putExtra("musicBean", musicBean);
			        setResult(30,intent);
					finish();
				}
				
				return true;
			}
			
		});
		
		select_bg_music_tv_sd_music.setOnClickListener(this);
		select_bg_music_tv_example_music.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Stops the preview before the default back handling finishes the activity.
		if(player != null){		
			player.stop();
			player = null;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Stop any preview still playing when the screen goes, e.g. on rotation or when the
		// system closes it.
		if(player != null){
			player.stop();
			player = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Styles the two tab labels: the chosen one gets red text on original_item_bg, the other white
	 * text on a red background. Values other than 0 and 1 change nothing.
	 */
	protected void selectedView(int selected){
		
		int red = getResources().getColor(R.color.original_pressed_red);
		int white = getResources().getColor(R.color.white);
		
		switch (selected) {
		case 0:
			select_bg_music_tv_sd_music.setTextColor(red);
			select_bg_music_tv_sd_music.setBackgroundResource(R.drawable.original_item_bg);			
			select_bg_music_tv_example_music.setTextColor(white);
			select_bg_music_tv_example_music.setBackgroundResource(R.color.original_pressed_red);
			break;
			
		case 1:
			select_bg_music_tv_example_music.setTextColor(red);
			select_bg_music_tv_example_music.setBackgroundResource(R.drawable.original_item_bg);
			
			select_bg_music_tv_sd_music.setTextColor(white);
			select_bg_music_tv_sd_music.setBackgroundResource(R.color.original_pressed_red);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reloads the chosen page's list from MusicDataManager on every call: page 0 reads device
	 * music and page 1 reads Constants.COPY_DIR. Each page's adapter is built and attached on the
	 * first call and only notified on later calls.
	 */
	protected void getData(int selected){

		switch (selected) {
		case 0:
			musicBeans = MusicDataManager.getSDMusic(context);
			if(musicSDListAdapter != null){
				musicSDListAdapter.notifyDataSetChanged();
			}else {
				musicSDListAdapter = new MusicListAdapter(context, musicBeans);  
		        select_bg_music_lv_sd_list.setAdapter(musicSDListAdapter);  
			}
			break;
			
		case 1:
			musicExBeans = MusicDataManager.getSDMusic(context, Constants.COPY_DIR);
			if(musicExampleListAdapter != null){
				musicExampleListAdapter.notifyDataSetChanged();
			}else {
				musicExampleListAdapter = new MusicListAdapter(context, musicExBeans);  
				select_bg_music_lv_example_list.setAdapter(musicExampleListAdapter);  
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bg_music_tv_sd_music:
			selectedView(0);
			getData(0);
			selectedID = 0;
			break;
			
		case R.id.select_bg_music_tv_example_music:
			selectedView(1);
			getData(1);
			selectedID = 1;
			break;

		// Hides the guide and stores false under "select_bg_music_first" so onCreate will not show
		// it again; commit writes the preference synchronously.
		case R.id.select_bg_music_iv_first:

			select_bg_music_iv_first.setVisibility(View.GONE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("select_bg_music_first", false);
			editor.commit();
			break;
		}
		// Runs after every click, including the guide image, so the pager always ends on
		// selectedID; for the guide that is the page already shown.
		select_bg_music_vp.setCurrentItem(selectedID);
	}
}
