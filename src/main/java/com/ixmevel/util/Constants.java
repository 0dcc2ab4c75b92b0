/*
 * Gathers fixed command names, comment type codes, a port and storage paths, plus a shared list of
 * eight BeatsBean presets that the static block fills at class load, each pairing a title with a
 * rate. The paths are computed once when the class loads, so they reflect the external storage
 * directory at that moment.
 */
package com.ixmevel.util;

import android.os.Environment;

import com.ixmevel.model.BeatsBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {

	public static final String DEL_ORIGINAL_LIST_COMMAND = "DeleteComment";

	public static final String GET_ORIGINAL_LIST_EVENT = "CustomAct";

	public static final String GET_ORIGINAL_LIST_COMMAND = "GetCustomList";
	
	public static final int COMMENTTYPE_REDIO = 1;
	public static final int COMMENTTYPE_MUSIC = 2;

	public static final String CONTENT_TYPE = "Content-Type:text/plain;charset=UTF-8";
	public static final int port = 8080;

	/**
	 * Computed once at class load; the four image path constants below are built from it, so they
	 * share its directory.
	 */
	public static final String COPY_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ixmevel/resource"; // 拷贝到外部SD卡

	public static boolean b_isRun = false;

	public static String sdcardPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static String recordingPath = sdcardPath + "/ixmevel/sound/";
	/**
	 * The static block fills this list in a fixed order. It is neither final nor unmodifiable, so
	 * any caller that adds to or clears it changes it for the whole process.
	 */
	public static List<BeatsBean> beans = new ArrayList<BeatsBean>();

	public static final String ADD_BG_MUSIC_FIRST_IV_PATH = COPY_DIR
			+ "/add_bg_music_first_iv";
	public static final String ADD_MUSIC_FIRST_IV_PATH = COPY_DIR
			+ "/add_music_first_iv";
	public static final String ADD_VOICE_FIRST_IV_PATH = COPY_DIR
			+ "/add_voice_first_iv";
	public static final String RECORDED_FIRST_IV_PATH = COPY_DIR
			+ "/recorded_first_iv";

	static {
		BeatsBean beat = null;
		beat = new BeatsBean();
		beat.setRate(7);
		beat.setTitle("儿童声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(-7);
		beat.setTitle("成熟男性声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(-4);
		beat.setTitle("成熟女性声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(-19);
		beat.setTitle("沙哑声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(-15);
		beat.setTitle("低沉声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(15);
		beat.setTitle("卡通声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(20);
		beat.setTitle("卡通麦兜声音");
		beans.add(beat);

		beat = new BeatsBean();
		beat.setRate(0);
		beat.setTitle("原声");
		beans.add(beat);

	}
}
