/*
 * Robolectric tests for the item detail screen. The detail is reached the way a user reaches it:
 * launch, wait for the first row of the 推荐 list, tap it, and wait for the loading overlay to hide.
 * The tests drive the detail's widgets and popups, then check what reached the server by querying
 * it over HTTP with the logged-in user's id. The shared helpers all operate on the activity they
 * are given. The WeChat factory's static request log and API level persist across tests, so they
 * are reset after each test.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevel.ui.activity.ContectSelect;
import com.ixmevel.ui.activity.LoginActivity;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.util.ContactData;
import com.ixmevel.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;

public class OrderTest extends AppTestBase {
	/**
	 * Base of the query endpoints the tests read back: balance, collections and send records, each
	 * keyed by the userid parameter.
	 */
	private static final String API = "http://api.service.example:7456/App_Service/";

	/** J5: the detail of the first 推荐 row shows, plays, takes a send time and a typed number, and orders. */
	@Test
	public void detailPlaysAndOrders() throws Exception {
		String user = loginNewUser();
		// Registers a 1000 ms track with no preparation delay, so the seek bar's maximum and the
		// midpoint seek below have exact values.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/files/voice1.wav"), new MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// The test has no other handle on the player the activity creates, so the listener
		// captures it. A one-slot array is used because a lambda can only assign into an
		// effectively final holder.
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
		OrderActivity order = openFirstRecommended();
		assertEquals("初见表白（温柔版）", text(order, R.id.order_tv_title));
		assertEquals("本条 3积分/条", text(order, R.id.order_tv_cost));
		assertEquals("00:01", text(order, R.id.order_tv_endtime));

		TextView desc = order.findViewById(R.id.order_tv_desc);
		order.findViewById(R.id.order_rl_loadmore).performClick();
		assertEquals("收起", text(order, R.id.order_tv_oc));
		assertTrue(desc.getMaxLines() > 0);
		// Expanded means the limit equals the text's actual line count, so the whole description
		// shows. Collapsing restores the three-line limit.
		assertEquals(desc.getLineCount(), desc.getMaxLines());
		order.findViewById(R.id.order_rl_loadmore).performClick();
		assertEquals("展开", text(order, R.id.order_tv_oc));
		assertEquals(3, desc.getMaxLines());

		SeekBar seek = order.findViewById(R.id.order_seekBar);
		View disc = order.findViewById(R.id.order_img_circle);
		View play = order.findViewById(R.id.order_btn_palyer);
		play.performClick();
		assertTrue(player[0].isPlaying());
		assertTrue(seek.isEnabled());
		assertEquals(1000, seek.getMax());
		assertNotNull(disc.getAnimation());
		play.performClick();
		assertFalse(player[0].isPlaying());
		assertNull(disc.getAnimation());
		// Seeks to the middle while paused; the next tap resumes there.
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
		// Runs the seek bar's queued main-looper work before the next tap, so playback resumes
		// from the new position.
		shadowOf(Looper.getMainLooper()).idle();
		play.performClick();
		assertTrue(player[0].isPlaying());
		assertEquals(500, player[0].getCurrentPosition(), 20);
		// The spinning disc's frames move the clock on until the track ends.
		shadowOf(Looper.getMainLooper()).idle();
		// When the track completes, the seek bar is disabled and the disc animation is cleared.
		assertFalse(seek.isEnabled());
		assertNull(disc.getAnimation());

		// Grid position 2 is the 5分钟 entry, as the next assertion shows.
		chooseTime(order, 2);
		assertEquals("5分钟", text(order, R.id.order_tv_selecttime));

		String phone = newPhone();
		((EditText) order.findViewById(R.id.order_edit_phone)).setText(phone);
		order.findViewById(R.id.order_btn_order).performClick();
		waitFor("the order", order::isFinishing);
		assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = lastSent(user);
		assertEquals(phone, sent.getString("phone"));
		long delay = sendDelay(sent);
		// addtime is stored to the second and some time has passed since the order, so the gap is
		// just under five minutes. It must be more than four and at most five.
		assertTrue(delay > 4 * 60000 && delay <= 5 * 60000);
		// A new user starts with 10 points and this item costs 3, so one phone leaves 10 - 3 = 7.
		assertEquals("7", new JSONObject(new JSONObject(http(API + "CentreElderly?userid=" + user, null))
				.getString("DataList")).getString("balance"));
	}

	/** J5: leaving the detail while it plays, with a progress update still queued, closes it without a crash. */
	@Test
	public void leavingTheDetailWhilePlaying() throws Exception {
		// A 10000 ms track does not finish during the 1200 ms sleep, so updates are still pending
		// when the activity is torn down.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/files/voice1.wav"), new MediaInfo(10000, 0));
		// The detail is rebuilt from the first one's intent through a controller, so the test can
		// step its lifecycle explicitly.
		ActivityController<OrderActivity> order = Robolectric.buildActivity(OrderActivity.class, openFirstRecommended().getIntent()).setup();
		waitFor("the detail", () -> order.get().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
		order.get().findViewById(R.id.order_btn_palyer).performClick();
		// the player's timer queues its progress updates meanwhile
		Thread.sleep(1200);
		order.pause().stop().destroy();
		// Runs the progress messages queued before destroy. The test passes only if none of them
		// throws against the destroyed activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J5: a later detail starts at 立即 and sends that, whatever time an earlier detail sent. */
	@Test
	public void laterDetailSendsNow() throws Exception {
		String user = loginNewUser();
		OrderActivity first = openFirstRecommended();
		// Position 1 is some time other than 立即. The later detail must not inherit it.
		chooseTime(first, 1);
		((EditText) first.findViewById(R.id.order_edit_phone)).setText(newPhone());
		first.findViewById(R.id.order_btn_order).performClick();
		waitFor("the first order", first::isFinishing);

		OrderActivity later = openFirstRecommended();
		assertEquals("立即", text(later, R.id.order_tv_selecttime));
		((EditText) later.findViewById(R.id.order_edit_phone)).setText(newPhone());
		later.findViewById(R.id.order_btn_order).performClick();
		waitFor("the later order", later::isFinishing);
		long delay = sendDelay(lastSent(user));
		// Under 30 s means the later order was sent immediately. The delay is passed as the
		// failure message.
		assertTrue(String.valueOf(delay), delay < 30000);
	}

	/** J5: a detail the server can't give (the item is gone) says so and closes instead of loading forever. */
	@Test
	public void missingDetailClosesWithAToast() {
		// Id 999999 names no item on the server, so the detail load fails and the screen must
		// close on its own.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				new Intent().putExtra("commentId", "999999").putExtra("b_custom", false)).setup().get();
		waitFor("the detail to close", order::isFinishing);
		assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/** J5 refusals: not logged in → dialog → login screen; a bad number → toast; a short balance → the server's FailInfo. */
	@Test
	public void orderIsRefusedWithoutLoginValidNumberOrBalance() throws Exception {
		OrderActivity order = openFirstRecommended();
		order.findViewById(R.id.order_btn_order).performClick();
		// Confirming the not-logged-in dialog is what leads to LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_centain).performClick();
		next(order, LoginActivity.class);

		String user = loginNewUser();
		EditText phone = order.findViewById(R.id.order_edit_phone);
		// Seven digits fail the 11-digit check before any request is sent.
		phone.setText("1380000");
		order.findViewById(R.id.order_btn_order).performClick();
		assertEquals("请输入合法手机号码(11位)", ShadowToast.getTextOfLatestToast());

		// Three phones at 3 points leave 1 of the new user's 10.
		http("http://www.service.example:8080/ReservationAct/Reservation", "{\"UserId\":\"" + user
				+ "\",\"CommentId\":\"1000\",\"Type\":0,\"Time\":0,\"PhoneList\":[{\"Phone\":\"13800000001\"},"
				+ "{\"Phone\":\"13800000002\"},{\"Phone\":\"13800000003\"}]}");
		phone.setText(newPhone());
		order.findViewById(R.id.order_btn_order).performClick();
		waitFor("the refusal", () -> "积分不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal leaves the detail open so the user can retry.
		assertFalse(order.isFinishing());
	}

	/** J6: the picker lists the device's contacts by pinyin, jumps by letter, filters, and its pick is ordered for. */
	@Test
	public void contactPickedFromTheDeviceIsOrderedFor() throws Exception {
		String user = loginNewUser();
		// Serves the fake contacts below under the contacts authority, so the picker reads them as
		// device contacts.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		OrderActivity order = openFirstRecommended();
		order.findViewById(R.id.order_btn_sphone).performClick();
		ContectSelect picker = next(order, ContectSelect.class);
		ListView list = picker.findViewById(R.id.pb_listvew);
		// 22 rows sorted by pinyin: the twenty 安 entries at 0–19, 王五 at 20 and 张三 at 21. Row 20
		// starts off-screen.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("王五", ((ContactData) list.getAdapter().getItem(20)).tx_name);
		assertTrue(list.getLastVisiblePosition() < 20);

		View bar = picker.findViewById(R.id.alphabetscrollbar);
		// The bar is treated as 26 equal letter slots. 22.5/26 of its height is the middle of the
		// 23rd slot, W, which should scroll row 20 into view.
		touch(bar, bar.getWidth() / 2f, bar.getHeight() * 22.5f / 26);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("W", text(picker, R.id.pb_letter_notice));
		assertTrue(list.getFirstVisiblePosition() <= 20 && list.getLastVisiblePosition() >= 20);

		((EditText) picker.findViewById(R.id.pb_search_edit)).setText("zs");
		// "zs" matches only 张三 by its pinyin initials.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver activity results by itself, so the picker's result is
		// handed back to the detail here.
		shadowOf(order).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("张三", text(order, R.id.order_edit_phone));

		order.findViewById(R.id.order_btn_order).performClick();
		waitFor("the order", order::isFinishing);
		// The picked contact is stored as "+86 138-0000-0003" but the order sends 13800000003. The
		// country code and separators do not reach the server.
		assertEquals("13800000003", lastSent(user).getString("phone"));
	}

	/** J7: 收藏 marks the item collected, on the server too; 分享 to a friend hands WeChat a message built from the item. */
	@Test
	public void collectAndShareToAFriend() throws Exception {
		String user = loginNewUser();
		OrderActivity order = openFirstRecommended();
		Button collect = order.findViewById(R.id.order_collect_img);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		waitFor("the collection", () -> "已收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, new JSONObject(http(API + "Collection?userid=" + user + "&iis=10&page=1", null))
				.getJSONArray("DataList").getJSONObject(0).getInt("resourceid"));
		// A freshly opened detail shows 已收藏, so the state comes from the server, not from the old
		// activity.
		assertEquals("已收藏", text(openFirstRecommended(), R.id.order_collect_img));

		share(order, R.id.btn_take_photo);
		// sentReqs records every request handed to the API. The newest is last.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("初见表白（温柔版）", req.message.title);
		assertEquals(text(order, R.id.order_tv_desc), req.message.description);
		WXMusicObject music = (WXMusicObject) req.message.mediaObject;
		assertTrue(music.musicUrl.endsWith("/id/1000"));
		assertEquals("http://media.example/files/voice1.wav", music.musicDataUrl);
		// Sharing also starts WXEntryActivity.
		assertEquals(WXEntryActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	/** J7 moments: refused while WeChat reports an API level below moments', sent to moments once it is new enough. */
	@Test
	public void momentsNeedANewEnoughWeChat() throws Exception {
		OrderActivity order = openFirstRecommended();
		int sent = WXAPIFactory.sentReqs.size();
		// Per the test's own description, this value is just below moments' level, and the next
		// value is the lowest accepted one. No request may be recorded while the lower value is
		// set.
		WXAPIFactory.wxAppSupportAPI = 0x21020000;
		share(order, R.id.btn_pick_photo);
		assertEquals("亲，您的微信版本不支持朋友圈哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, WXAPIFactory.sentReqs.size());

		WXAPIFactory.wxAppSupportAPI = 0x21020001;
		share(order, R.id.btn_pick_photo);
		assertEquals(sent + 1, WXAPIFactory.sentReqs.size());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(sent)).scene);
	}

	/**
	 * The factory's level and request log are static and outlive a test. Restoring the accepted
	 * level and clearing the log keeps later tests from seeing this test's values.
	 */
	@After
	public void resetWeChat() {
		WXAPIFactory.wxAppSupportAPI = 0x21020001;
		WXAPIFactory.sentReqs.clear();
	}

	/** Taps 分享 on the detail, then the popup's button. */
	private static void share(OrderActivity order, int button) {
		order.findViewById(R.id.order_share_img).performClick();
		// The popup is looked up as the application's latest, so share must run right after the
		// detail shows it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Picks the send time in the detail's popup and confirms it. */
	private static void chooseTime(OrderActivity order, int position) {
		order.findViewById(R.id.order_rl_selecttime).performClick();
		PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) times.getContentView().findViewById(R.id.gridView1)).performItemClick(null, position, position);
		times.getContentView().findViewById(R.id.order_btn_sstime_Ok).performClick();
	}

	/** The user's newest send record on the server. */
	private static JSONObject lastSent(String user) throws Exception {
		// Takes element 0 of page 1 (10 per page) as the newest record. An empty list makes
		// getJSONObject throw.
		return new JSONObject(http(API + "SendJiLu?userid=" + user + "&iis=10&page=1", null)).getJSONArray("DataList").getJSONObject(0);
	}

	/** How long from now until the record is sent, in ms. */
	private static long sendDelay(JSONObject sent) throws Exception {
		// Parsed in the default time zone. The result is negative if addtime is already past, and
		// a malformed value throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sent.getString("addtime")).getTime() - System.currentTimeMillis();
	}

	/** From the launcher, taps the first row of the 推荐 list and waits for its detail. */
	private OrderActivity openFirstRecommended() {
		MainActivity main = launch().get();
		// The row at index 1 is tapped, so the wait holds until the list has more than one child,
		// not just until it exists.
		waitFor("the 推荐 list", () -> main.findViewById(R.id.tuijian_layout) != null
				&& ((ViewGroup) main.findViewById(R.id.tuijian_layout)).getChildCount() > 1);
		((ViewGroup) main.findViewById(R.id.tuijian_layout)).getChildAt(1).performClick();
		OrderActivity order = next(main, OrderActivity.class);
		// The detail is ready only once its loading overlay is gone.
		waitFor("the detail", () -> order.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
		return order;
	}

	/** A finger put down and lifted at (x, y) of the view. */
	private static void touch(View v, float x, float y) {
		// Down and up share one timestamp with no move between them, making a tap at (x, y) rather
		// than a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The device's contacts: twenty 安n, then 王五 and 张三 (as pinyin sorts them). */
	public static class Contacts extends DeviceData {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor rejects rows whose length differs from its column count, so callers
			// must ask for exactly two columns: name, then number.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"张三", "+86 138-0000-0003"});
			c.addRow(new Object[] {"王五", "13800000005"});
			// Names run 安a to 安t with eleven-digit numbers, from 13900000010 for i = 0 to
			// 13900000029 for i = 19.
			for (int i = 0; i < 20; i++) c.addRow(new Object[] {"安" + (char) ('a' + i), "139000000" + (10 + i)});
			return c;
		}
	}
}
