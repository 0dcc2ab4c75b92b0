/*
 * Drives the app's 原创 screens under Robolectric: the originals list with its paging and deletion,
 * recording through a simulated microphone, audition playback, background-music choice from a fake
 * media store, and uploads to the test server. Each test logs a new user in, reaches the screen
 * through openOriginal or openAddRecord, then acts through touches and clicks and waits for the
 * app's background threads with waitFor. The @Before step installs the microphone, a fixed media
 * duration, a player collector and the MediaScanner provider, so the assertions can read what the
 * app did. record, pitch and reRecord share the one recording path the fragment exposes, and
 * record must return before pitch or an upload reads that file.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Audio;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmevel.model.MusicBean;
import com.ixmevel.ui.activity.BeatsActivity;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.ui.activity.SelectBgMusicActivity;
import com.ixmevel.ui.activity.SelectMusicActivity;
import com.ixmevel.ui.activity.UserInfoActivity;
import com.ixmevel.ui.activity.YuanchuangActivity;
import com.ixmevel.ui.customview.ProgressEx;
import com.ixmevel.ui.fragment.YuanchuangFragment;
import com.ixmevel.util.Constants;
import com.ixmevel.util.FileUpLoad;
import com.ixmevel.util.UpLoadManager;
import com.ixmevel.util.UrlUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class OriginalTest extends AppTestBase {
	/**
	 * Frequency in Hz of the sine the Microphone produces; pitch checks allow 3 % either side, so
	 * 440 accepts 426.8 to 453.2.
	 */
	private static final double TONE = 440;
	/**
	 * Every MediaPlayer created during a test, in creation order; the last entry is the one the
	 * latest action made. It is an instance field, so each test starts with an empty list.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void device() {
		// An earlier test's upload thread keeps 录制 refused until it has ended, as on the phone.
		waitFor("the last upload to end", () -> !UpLoadManager.b_isRun);
		// Replaces the input of every AudioRecord the app opens; the tone arrives at real-time
		// pace, so the on-screen timer and the file length grow together.
		ShadowAudioRecord.setSource(new Microphone());
		// Every data source reports 10000 ms and no preparation delay, which is why the audition
		// total reads 00:10 and a tap at the seek bar's middle lands near 5000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
		// Collects each player as it is created, so playing() and the audition test can inspect
		// the one the app just made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Serves the media authority from the SD directory's .wav files; a test that registers
		// another provider for the same authority afterwards replaces it.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
	}

	/** J22: the 原创 tab lists the user's uploads; pull down reloads, pull up adds the next page; tap → detail; long-press → delete. */
	@Test
	public void originalsListRefreshMoreDetailDelete() throws Exception {
		String user = loginNewUser();
		// Twenty-six uploads are one more than the first page of 25 holds, so the newest comes
		// first and the oldest, 作品1, is not yet loaded.
		for (int i = 1; i <= 26; i++) upload(user, "作品" + i);
		MainActivity main = openOriginal();
		ListView list = (ListView) main.findViewById(R.id.original_lv_list);
		assertEquals(25, list.getCount());
		assertEquals("[录音：作品26]", row(list, 0));

		// The open list doesn't know of this 27th upload; only a pull-down reload brings it to row
		// 0.
		upload(user, "作品27");
		View puller = main.findViewById(R.id.original_p2rv_list);
		// A positive drag starts near the top and pulls down, which reloads; the wait covers the
		// reload's network thread.
		pull(puller, 600);
		waitFor("the reloaded list", () -> row(list, 0).equals("[录音：作品27]"));
		// Puts the list on its last loaded row so the upward drag pulls past the end instead of
		// scrolling; the 100 ms idle lets the selection lay out first.
		list.setSelection(24);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(puller, -600);
		// 27 rows: the reloaded 25 plus the 2 left for the next page, with the oldest at the end.
		waitFor("the next page", () -> list.getCount() == 27);
		assertEquals("[录音：作品1]", row(list, 26));

		// Tapping row 0 opens its detail, whose title shows once the detail's own request returns.
		list.performItemClick(null, 0, 0);
		OrderActivity detail = next(main, OrderActivity.class);
		waitFor("the detail", () -> text(detail, R.id.order_tv_title).equals("[录音：作品27]"));

		// Long-pressing the last row (作品1) opens the confirm dialog; its OK deletes the work and
		// leaves 26 rows ending with 作品2.
		longPress(list, 26);
		ShadowDialog.getLatestDialog().findViewById(R.id.original_btn_ok).performClick();
		waitFor("the row deleted", () -> list.getCount() == 26);
		assertEquals("[录音：作品2]", row(list, 25));
		// Page 2 of the server's list reports count 1, which fits 26 remaining works at 25 a page.
		assertEquals(1, new JSONObject(http(UrlUtil.getOriginalList(user, 2), null)).getInt("count"));
	}

	/** J22: the personal center's 原创 opens YuanchuangActivity with the same page. */
	@Test
	public void personalCenterOpensTheOriginalsPage() throws Exception {
		upload(loginNewUser(), "晚安");
		// Launched without openOriginal: the personal center, reached by the title bar's right
		// button, leads to the same list.
		MainActivity main = launch().get();
		click(main, R.id.btn_right);
		UserInfoActivity center = next(main, UserInfoActivity.class);
		click(center, R.id.frame_original);
		YuanchuangActivity page = next(center, YuanchuangActivity.class);
		assertEquals("原创", text(page, R.id.tv_headTitle));
		ListView list = (ListView) page.findViewById(R.id.original_lv_list);
		// The adapter is set only after the page's request returns, so its presence marks the load
		// done.
		waitFor("the originals", () -> list.getAdapter() != null);
		assertEquals("[录音：晚安]", row(list, 0));
	}

	/** J23: 录制 runs the timer, 停止 writes the microphone through SoundTouch; 魔音 re-converts at the voice's pitch; 重录 resets. */
	@Test
	public void recordingFollowsTheChosenVoice() throws Exception {
		MainActivity main = openAddRecord();
		// The guide picture changes by stage: the add-voice guide first, the recorded guide after
		// a recording, and after its second tap it is hidden, which guide() reports as none.
		ImageView guide = (ImageView) main.findViewById(R.id.add_record_iv_first);
		assertTrue(guide(guide).contains("add_voice_first_iv"));
		guide.performClick();
		// record returns once the SoundTouch output holds more than half a second of samples.
		File file = record(main);
		assertTrue(guide(guide).contains("recorded_first_iv"));
		guide.performClick();
		assertEquals("none", guide(guide));
		// With no voice chosen the output keeps the microphone's pitch, 440 Hz within 3 %.
		double plain = pitch(file);
		assertEquals(TONE, plain, TONE * 0.03);

		click(main, R.id.add_record_bottom_btn_beats);
		BeatsActivity beats = next(main, BeatsActivity.class);
		ListView voices = (ListView) beats.findViewById(R.id.beats_lv_list);
		// Picking row 0 finishes BeatsActivity, and back() delivers its result to main, which
		// relabels the button.
		assertEquals("儿童声音", voices.getAdapter().getItem(0));
		voices.performItemClick(null, 0, 0);
		back(beats, main);
		assertEquals("儿童声音", text(main, R.id.add_record_bottom_btn_beats));
		// The re-conversion runs in the background and rewrites the same file; 1.2 times the plain
		// pitch lies between the old pitch and the expected one, so the wait ends only on the
		// rewritten file.
		waitFor("the re-converted file", () -> pitch(file) > plain * 1.2);
		// Expects a rise of seven equal-tempered semitones, a factor 2^(7/12) ≈ 1.498: from 440 Hz
		// about 659 Hz, within 3 % of the plain pitch.
		assertEquals(plain * Math.pow(2, 7 / 12.0), pitch(file), plain * 0.03);

		// After 重录 the voice and record buttons show their starting labels, and a fresh recording
		// measures at the plain pitch, so the chosen voice was cleared.
		reRecord(main, file);
		assertEquals("魔音", text(main, R.id.add_record_bottom_btn_beats));
		assertEquals("录制", text(main, R.id.add_record_bottom_tv_record));
		assertEquals(plain, pitch(record(main)), plain * 0.03);
	}

	/** J23: 试听 plays the recording with its time, pauses, and a drag on the seek bar moves it. */
	@Test
	public void auditionPlaysPausesAndSeeks() throws Exception {
		MainActivity main = openAddRecord();
		File file = record(main);
		click(main, R.id.add_record_bottom_btn_audition);
		assertEquals("暂停", text(main, R.id.add_record_bottom_btn_audition));
		// The audition's player is the last one collected; its data source must be the recording's
		// path.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
		// Advances the main looper 1.5 s so playback and the app's time display move past one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor("the audition time", () -> text(main, R.id.add_record_bottom_tv_audition_time).equals("00:01"));
		// The total comes from the 10000 ms duration given to every source in device().
		assertEquals("00:10", text(main, R.id.add_record_bottom_tv_audition_totle_time));

		click(main, R.id.add_record_bottom_btn_audition);
		assertEquals("继续", text(main, R.id.add_record_bottom_btn_audition));
		// The label switching to 继续 is checked together with the shadow's state, so the player
		// itself paused and not just the button.
		assertEquals(State.PAUSED, shadowOf(player).getState());
		View bar = main.findViewById(R.id.add_record_bottom_sb_audition);
		long t = SystemClock.uptimeMillis();
		// A tap at the bar's horizontal middle maps to half the 10000 ms duration; idling the
		// looper lets the seek listener run before the position is read.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// 5000 ms with a tolerance of 500 ms, a tenth of the track.
		assertEquals(5000, player.getCurrentPosition(), 500);
		// A third tap resumes from the seek point, so the time reads 00:05 rather than continuing
		// from 00:01.
		click(main, R.id.add_record_bottom_btn_audition);
		waitFor("the time after the seek", () -> text(main, R.id.add_record_bottom_tv_audition_time).equals("00:05"));
	}

	/** J24: SD and example music from the media store; tap previews, long-press returns it (row 0: none); it plays while recording; the guide shows once. */
	@Test
	public void backgroundMusicPlaysWhileRecording() throws Exception {
		// The scanner lists this file, so the SD list shows it after the fixed first row.
		File song = sdSong("晴天.wav");
		MainActivity main = openAddRecord();
		click(main, R.id.add_record_ll_add_bg_music);
		SelectBgMusicActivity music = next(main, SelectBgMusicActivity.class);
		ImageView guide = (ImageView) music.findViewById(R.id.select_bg_music_iv_first);
		// The guide shows on the first visit only; the second visit below checks it is GONE.
		assertTrue(guide(guide).contains("add_bg_music_first_iv"));
		guide.performClick();
		ListView sd = (ListView) music.findViewById(R.id.select_bg_music_lv_sd_list);
		assertEquals(List.of("无背景音乐", "晴天.wav"), titles(sd));
		// Position 1 is the song, since row 0 is 无背景音乐; a tap starts a preview player on it.
		sd.performItemClick(null, 1, 1);
		MediaPlayer preview = playing(song);
		// A long-press picks the row: the preview player is released (END) and the activity
		// finishes with the choice, which back() hands to main.
		longPress(sd, 1);
		assertEquals(State.END, shadowOf(preview).getState());
		back(music, main);
		assertEquals("[背景音乐：晴天.wav]", text(main, R.id.add_record_tv_add_bg_music));

		// Starting a recording with music chosen starts a new player on the song, and opening the
		// music picker while recording is refused with a toast.
		click(main, R.id.add_record_bottom_rl_record);
		MediaPlayer background = playing(song);
		click(main, R.id.add_record_ll_add_bg_music);
		assertEquals("请先停止录制，再选择背景音乐", ShadowToast.getTextOfLatestToast());
		// Stopping the recording releases the background player.
		click(main, R.id.add_record_bottom_rl_record);
		assertEquals(State.END, shadowOf(background).getState());

		click(main, R.id.add_record_ll_add_bg_music);
		SelectBgMusicActivity again = next(main, SelectBgMusicActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.select_bg_music_iv_first).getVisibility());
		click(again, R.id.select_bg_music_tv_example_music);
		ListView examples = (ListView) again.findViewById(R.id.select_bg_music_lv_example_list);
		assertEquals(List.of("无背景音乐", "example_music_1.wav", "example_music_2.wav", "example_music_3.wav"), titles(examples));
		// Long-pressing row 0 chooses no music, which returns main's label to 添加背景音乐.
		longPress(examples, 0);
		back(again, main);
		assertEquals("添加背景音乐", text(main, R.id.add_record_tv_add_bg_music));
	}

	/** J24 with the media store giving no answer (storage unavailable): both music lists offer only 无背景音乐. */
	@Test
	public void backgroundMusicWithoutAMediaStore() throws Exception {
		// Registered after device()'s MediaScanner for the same authority, so the app's queries
		// get a null cursor; both lists must still show their fixed first row.
		Robolectric.buildContentProvider(NoMediaStore.class).create("media");
		MainActivity main = openAddRecord();
		click(main, R.id.add_record_ll_add_bg_music);
		SelectBgMusicActivity music = next(main, SelectBgMusicActivity.class);
		assertEquals(List.of("无背景音乐"), titles((ListView) music.findViewById(R.id.select_bg_music_lv_sd_list)));
		click(music, R.id.select_bg_music_tv_example_music);
		assertEquals(List.of("无背景音乐"), titles((ListView) music.findViewById(R.id.select_bg_music_lv_example_list)));
	}

	/** J24: a preview still playing stops when the screen is re-created, e.g. on rotation. */
	@Test
	public void backgroundMusicPreviewStopsWithTheScreen() throws Exception {
		File song = sdSong("晴天.wav");
		MainActivity main = openAddRecord();
		click(main, R.id.add_record_ll_add_bg_music);
		// Built through an ActivityController from the intent main sent, instead of next(), so the
		// test can call recreate() on it.
		ActivityController<SelectBgMusicActivity> music = Robolectric.buildActivity(SelectBgMusicActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		((ListView) music.get().findViewById(R.id.select_bg_music_lv_sd_list)).performItemClick(null, 1, 1);
		MediaPlayer preview = playing(song);
		// recreate() destroys and rebuilds the activity as a configuration change does; the
		// preview player must be released on the way.
		music.recreate();
		assertEquals(State.END, shadowOf(preview).getState());
	}

	/** J25: 上传 sends the recording with its title and public flag, with progress; the server keeps it and the list reloads with it. */
	@Test
	public void uploadAddsTheRecordingToTheList() throws Exception {
		String user = loginNewUser();
		MainActivity main = openOriginal();
		click(main, R.id.original_btn_add_record);
		File file = record(main);
		((EditText) main.findViewById(R.id.add_record_et_edit_title)).setText("生日快乐");
		// Ticking the public box adds the [公开] prefix to the description the app sends.
		click(main, R.id.add_record_bottom_cb_is_public);
		click(main, R.id.add_record_bottom_btn_upload);
		ProgressEx progress = (ProgressEx) main.findViewById(R.id.add_record_bottom_pb_progress);
		// The progress panel is visible from the start of the upload, and its total reads 1/1 for
		// a single file.
		assertEquals(View.VISIBLE, main.findViewById(R.id.add_record_bottom_rl_progress).getVisibility());
		waitFor("the progress", () -> progress.total.getText().toString().equals("1/1"));
		ListView list = (ListView) main.findViewById(R.id.original_lv_list);
		// After the upload the screen returns to the list, so the wait needs the list shown as
		// well as holding the one row.
		waitFor("the reloaded list", () -> list.isShown() && list.getCount() == 1);
		assertEquals("[公开][录音：生日快乐]", row(list, 0));
		assertEquals(file.getName() + "上传完成", ShadowToast.getTextOfLatestToast());
		// Reads the server's first page directly to check the stored description and that the file
		// served back at AudioUrl has the recording's exact bytes.
		JSONObject item = new JSONObject(http(UrlUtil.getOriginalList(user, 1), null)).getJSONArray("DataList").getJSONObject(0);
		assertEquals("[公开][录音：生日快乐]", item.getString("Description"));
		assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), http(item.getString("AudioUrl"), null));
	}

	/** J24, J25: with background music chosen, 上传 sends the recording and then the music, as recording + music. */
	@Test
	public void uploadSendsTheBackgroundMusicAfterTheRecording() throws Exception {
		sdSong("晴天.wav");
		MainActivity main = openAddRecord();
		click(main, R.id.add_record_ll_add_bg_music);
		SelectBgMusicActivity music = next(main, SelectBgMusicActivity.class);
		// Long-pressing row 1 chooses the song without previewing it first.
		longPress((ListView) music.findViewById(R.id.select_bg_music_lv_sd_list), 1);
		back(music, main);
		record(main);
		((EditText) main.findViewById(R.id.add_record_et_edit_title)).setText("生日快乐");
		click(main, R.id.add_record_bottom_btn_upload);
		ListView list = (ListView) main.findViewById(R.id.original_lv_list);
		waitFor("the reloaded list", () -> list.isShown() && list.getCount() == 1);
		// The 录音+音乐 prefix marks a recording sent with music, and the final toast names the music
		// file, the second one sent.
		assertEquals("[录音+音乐：生日快乐]", row(list, 0));
		assertEquals("晴天.wav上传完成", ShadowToast.getTextOfLatestToast());
	}

	/** J25: an upload that fails (its file gone) leaves no error behind: after 重录 the next upload completes. */
	@Test
	public void uploadAfterAFailedOneCompletes() throws Exception {
		MainActivity main = openAddRecord();
		File gone = record(main);
		// Deleting the recording makes the upload fail; the wait needs both FileUpLoad.error set
		// and the upload thread ended, since both are static and read by the next upload.
		assertTrue(gone.delete());
		click(main, R.id.add_record_bottom_btn_upload);
		waitFor("the failed upload to end", () -> "FileUpLoadError".equals(FileUpLoad.error) && !UpLoadManager.b_isRun);
		// 重录 after the failure, then a fresh recording whose upload must end with the completion
		// toast.
		reRecord(main, gone);
		File file = record(main);
		click(main, R.id.add_record_bottom_btn_upload);
		// String.valueOf turns a missing toast into "null", so the comparison never throws while
		// waiting.
		waitFor("the upload to complete", () -> (file.getName() + "上传完成").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** J25: after a failed upload (its file gone for a while) 上传 can be tapped again and the upload completes. */
	@Test
	public void uploadCanBeRetriedAfterAFailure() throws Exception {
		MainActivity main = openAddRecord();
		File file = record(main);
		// Keeps the bytes so the same file can be restored after the failure.
		byte[] sound = Files.readAllBytes(file.toPath());
		assertTrue(file.delete());
		click(main, R.id.add_record_bottom_btn_upload);
		waitFor("the failed upload to end", () -> "FileUpLoadError".equals(FileUpLoad.error) && !UpLoadManager.b_isRun);
		// Runs what the failed upload posted to the main looper before checking that 上传 accepts
		// taps again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.add_record_bottom_btn_upload).isClickable());
		// Restores the file at the same path, so the retry uploads the name the toast reports.
		Files.write(file.toPath(), sound);
		click(main, R.id.add_record_bottom_btn_upload);
		waitFor("the upload to complete", () -> (file.getName() + "上传完成").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** J26: SelectMusicActivity, which the app never starts, started directly: tap previews the row's track, long-press returns it with 20. */
	@Test
	public void selectMusicReturnsTheRowsTrack() throws Exception {
		sdSong("晴天.wav");
		File song = sdSong("稻香.wav");
		// Started directly with no extras, it lists the scanner's songs after 无背景音乐 in path order.
		SelectMusicActivity music = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
		ListView list = (ListView) music.findViewById(R.id.select_music_lv_list);
		assertEquals(List.of("无背景音乐", "晴天.wav", "稻香.wav"), titles(list));
		// Row 2 is the second song; the position and id passed are both the row index.
		list.performItemClick(null, 2, 2);
		playing(song);
		longPress(list, 2);
		assertTrue(music.isFinishing());
		// The activity finishes with result code 20 and a MusicBean extra whose path is the chosen
		// file.
		assertEquals(20, shadowOf(music).getResultCode());
		assertEquals(song.getPath(), ((MusicBean) shadowOf(music).getResultIntent().getSerializableExtra("musicBean")).getPath());
	}

	/** Logs a new user in and opens 原创's add-record page. */
	private static MainActivity openAddRecord() throws Exception {
		loginNewUser();
		MainActivity main = openOriginal();
		// Switches the fragment to the add-record page that record() and the other helpers drive.
		click(main, R.id.original_btn_add_record);
		return main;
	}

	/** Starts the app with its assets copied and opens the 原创 tab for the logged-in user. */
	private static MainActivity openOriginal() {
		MainActivity main = launch().get();
		// The app copies every asset to Constants.COPY_DIR at start; comparing each copy's length
		// with its source keeps tests from reading a half-written example file.
		File[] assets = new File("src/main/assets").listFiles();
		waitFor("the assets copied", () -> Arrays.stream(assets)
				.allMatch(a -> new File(Constants.COPY_DIR, a.getName()).length() == a.length()));
		((RadioButton) main.findViewById(R.id.rb_yuanchuang)).performClick();
		waitFor("the originals", () -> main.findViewById(R.id.original_ll_list) != null
				&& main.findViewById(R.id.original_ll_list).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Records a little over a second of the microphone and returns the file once SoundTouch has written it. */
	private static File record(Activity main) {
		click(main, R.id.add_record_bottom_rl_record);
		// The timer reads mm:ss with zero padding, so string order matches time order: 00:01 and
		// later pass, 00:00 does not.
		waitFor("the timer", () -> text(main, R.id.add_record_bottom_tv_record_time).compareTo("00:01") >= 0);
		// A second tap on the same control stops recording and starts the SoundTouch write.
		click(main, R.id.add_record_bottom_rl_record);
		File file = new File(YuanchuangFragment.path);
		// A 44-byte WAV header plus 16000 bytes: at 16-bit mono 16 kHz that is 8000 samples, half
		// a second, so the file holds sound before it is measured.
		waitFor("the recording file", () -> file.length() > 44 + 16000);
		return file;
	}

	/**
	 * Taps 重录 and, as a person would before recording again, lets the re-conversion of the old recording that it
	 * starts end (it writes the old file again): recording sooner would hand the new samples to that conversion.
	 */
	private static void reRecord(Activity main, File old) {
		click(main, R.id.add_record_bottom_btn_re_recording);
		waitFor("the old recording re-converted", old::exists);
	}

	/** The pitch of a 16 kHz 16-bit mono WAV file, from its rising zero crossings. */
	private static double pitch(File wav) {
		try {
			// Skips the 44-byte header by sliding the buffer; the little-endian order is set on
			// the slice, which starts big-endian.
			ShortBuffer s = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).position(44).slice()
					.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			int first = -1, last = -1, crossings = 0;
			for (int i = 1; i < s.limit(); i++) {
				// Counts only rising crossings, negative to non-negative, so each cycle of the
				// tone counts once.
				if (s.get(i - 1) < 0 && s.get(i) >= 0) {
					if (first < 0) first = i;
					last = i;
					crossings++;
				}
			}
			// crossings − 1 whole cycles span last − first samples: a 440 Hz tone over one second
			// gives about 441 crossings 16000 samples apart, so 440 × 16000 / 16000 = 440 Hz.
			// Fewer than two crossings, or a read failure, gives 0.
			return crossings < 2 ? 0 : (crossings - 1) * 16000.0 / (last - first);
		} catch (IOException e) {
			return 0;
		}
	}

	/** Uploads a recording for the user straight to the server replacement, as the app's upload does. */
	private static void upload(String userId, String title) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://media.example:8081/upload").openConnection();
		c.setDoOutput(true);
		// The boundary is fixed; every part below opens with it and the body ends with the
		// boundary followed by --.
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=######");
		StringBuilder body = new StringBuilder();
		// The form fields for one work, with the [录音：title] description the list rows then show;
		// UserId puts it in that user's list.
		String[][] fields = {{"UserId", userId}, {"CommentType", "1"}, {"Total", "1"}, {"Current", "1"}, {"Description", "[录音：" + title + "]"}};
		for (String[] f : fields) {
			body.append("--######\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
		}
		// The file part carries only a short text body; the list tests read titles, never the
		// audio.
		body.append("--######\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"a.amr\"\r\n\r\nsound\r\n--######--\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response completes the request; the answer must mention CreateComment.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("CreateComment"));
	}

	/** A song on the SD card (a copy of an example tune). */
	private static File sdSong(String name) throws IOException {
		File song = new File(Constants.sdcardPath + "/Music", name);
		song.getParentFile().mkdirs();
		// Every SD song is a copy of the first example tune, so it has a valid WAV header for the
		// scanner's duration; REPLACE_EXISTING lets tests reuse a name.
		Files.copy(Paths.get("src/main/assets/example_music_1.wav"), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return song;
	}

	/** The media player last created, checked to be playing the file. */
	private MediaPlayer playing(File file) {
		// Relies on the app having just created a player for this file; an earlier player would
		// fail the data-source check.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
		// STARTED shows playback was started, not just prepared.
		assertEquals(State.STARTED, shadowOf(player).getState());
		return player;
	}

	/** The guide picture shown: what it was decoded from when the file could be read, else "none". */
	private static String guide(ImageView view) {
		// The drawable is read only when the view is visible; a hidden guide yields none.
		Bitmap b = view.getVisibility() == View.VISIBLE ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		// Only a bitmap taller than it is wide counts; the shadow's description names what it was
		// decoded from, which the tests match by resource name.
		return b != null && b.getHeight() > b.getWidth() ? shadowOf(b).getDescription() : "none";
	}

	/** A finger's drag by dy pixels over the view; then the 1 s the list waits before it reloads. */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts 10 px from the top and an upward one 10 px from the bottom, so
		// the full distance stays inside the view.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter each, 10 ms apart, then the release at the full distance 50 ms
		// after the press.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger held on the list's row until the long press fires. */
	private static void longPress(ListView list, int position) {
		// Lets pending layout run so the row's child view exists and has its position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible row, so the list position is shifted by
		// getFirstVisiblePosition.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding one second on the clock passes the long-press timeout before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The titles the rows of a music list show. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// A fresh view per row, with no view to reuse, so rows beyond the visible ones are
			// read too.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.list_select_music_item_tv_title)).getText().toString());
		}
		return titles;
	}

	/** The title an originals row shows. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.list_original_item_tv_title)).getText().toString();
	}

	/** Hands a finished activity's result back to the one that started it, as the host does. */
	private static void back(Activity from, Activity to) {
		// Fails if the picker did not finish; otherwise its result code and intent reach the
		// starting activity as onActivityResult.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The microphone hears a steady tone and hands its samples over no faster than they are heard. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Samples handed out so far; the sine continues from it on the next read, so buffers join
		 * without a phase jump.
		 */
		private long n;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			try {
				// Sleeps as long as the samples last: 1600 samples at 16 kHz take 100 ms. An
				// interrupt returns 0 samples.
				Thread.sleep(size * 1000L / 16000);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = 0; i < size; i++, n++) {
				// Amplitude 8000 within the 16-bit range; sample n falls at time n / 16000 s.
				data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * TONE * n / 16000));
			}
			return size;
		}
	}

	/** The host's media scanner: MediaStore rows for the .wav files on the SD card. */
	public static class MediaScanner extends DeviceData {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns; each row fills them from the map
			// below, and a column the map lacks gets null.
			MatrixCursor rows = new MatrixCursor(columns);
			try (Stream<Path> files = Files.walk(Paths.get(Constants.sdcardPath))) {
				// Sorted paths keep the rows, and so the list titles, in name order.
				for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".wav")).sorted()::iterator) {
					ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(p)).order(ByteOrder.LITTLE_ENDIAN);
					// DURATION in ms is the data bytes after the 44-byte header divided by the
					// byte rate at header offset 28: 64000 data bytes at 32000 bytes/s give 2000
					// ms.
					Map<String, Object> row = Map.of(Audio.Media.DISPLAY_NAME, p.getFileName().toString(),
							Audio.Media.DATA, p.toString(), Audio.Media.MIME_TYPE, "audio/x-wav",
							Audio.Media.DURATION, (wav.limit() - 44) * 1000L / wav.getInt(28));
					rows.addRow(Arrays.stream(columns).map(row::get).toArray());
				}
			} catch (IOException e) {
				// A walk failure, such as a missing SD directory, reaches the caller as an
				// unchecked exception from the query.
				throw new UncheckedIOException(e);
			}
			return rows;
		}
	}

	/** A media store that gives no cursor, as when the storage is unavailable. */
	public static class NoMediaStore extends DeviceData {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// A null cursor stands for a store that can't answer; the app's music lists must still
			// offer their first row.
			return null;
		}
	}
}
