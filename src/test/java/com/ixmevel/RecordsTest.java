/*
 * Exercises the personal center's account, payment, record, sign-up, invite, feedback and
 * WeChat-share screens against the test server, checking both what the screens show and the
 * balance the server keeps. Tests set up server state directly through order, recharge and API
 * calls, then reach the screens through openCenter, which launches MainActivity once per test into
 * the main field and reuses it. Record lists are driven by pullUp and pullDown drags on the
 * PullToRefreshView while connected() toggles the network, and layout() idles the main looper so
 * selections and rows settle. resetStandIns returns the static payment and WeChat settings to
 * their defaults after each test.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.bx.pay.BXPay;
import com.ixmevel.ui.activity.AccountDetailActivity;
import com.ixmevel.ui.activity.ConsumeRecordActivity;
import com.ixmevel.ui.activity.InviteActivity;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.ui.activity.PayActivity;
import com.ixmevel.ui.activity.ScoreMeaningActivity;
import com.ixmevel.ui.activity.ScoreRecordActivity;
import com.ixmevel.ui.activity.SearchNoResultActivity;
import com.ixmevel.ui.activity.SendRegisterActivity;
import com.ixmevel.ui.activity.SignUpActivity;
import com.ixmevel.ui.activity.UserInfoActivity;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.PayAct;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** Account detail, recharge, records, sign-up, invite, feedback and the WeChat callback: J15–J21, J27. */
public class RecordsTest extends AppTestBase {
	/**
	 * Base of the app service's API that the tests call directly for profiles, score records and
	 * sign-ups.
	 */
	private static final String API = "http://api.service.example:7456/App_Service/";
	/**
	 * The launched MainActivity, kept so openCenter and shareFromDetail reuse one instance within
	 * a test; each test instance starts with it null.
	 */
	private MainActivity main;

	@After
	public void resetStandIns() {
		// These settings live in static fields, so a test that changes the next pay result or
		// WeChat's answer would otherwise pass it on to the next test.
		BXPay.setNextResult("cancel");
		WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_OK;
		WXAPIFactory.sentReqs.clear();
	}

	/** J15: balance and use count; 积分记录, 消费记录 (none, then after an order) and 积分说明. */
	@Test
	public void accountDetailShowsBalanceAndRecords() throws Exception {
		String user = loginNewUser();
		AccountDetailActivity detail = accountDetail();
		// A new user has a balance of 10 and no use, so 消费记录 opens the no-result screen.
		assertEquals("10", text(detail, R.id.tv_remainingSum));
		assertEquals("0", text(detail, R.id.tv_consumeNum));
		click(detail, R.id.ly_consumeRecord);
		assertEquals("抱歉...\n没有任何消费记录", text(next(detail, SearchNoResultActivity.class), R.id.tv_content));

		// One order of item 1000 takes 3: the balance falls to 7 and the use count rises to 1; the
		// detail is reopened to read them.
		order(user, 1000, "13800000001");
		detail = accountDetail();
		assertEquals("7", text(detail, R.id.tv_remainingSum));
		assertEquals("1", text(detail, R.id.tv_consumeNum));
		click(detail, R.id.ly_remainingSum);
		ListView scores = (ListView) next(detail, ScoreRecordActivity.class).findViewById(R.id.lv_scoreRecord);
		waitFor("score records", () -> scores.getAdapter() != null);
		// Two score rows, newest first: the order's deduction, then the registration gift.
		assertEquals(2, scores.getAdapter().getCount());
		assertEquals("初见表白（温柔版） -3积分", rowText(scores, 0, R.id.tv_title, R.id.tv_cost));
		assertEquals("新用户注册赠送 +10积分", rowText(scores, 1, R.id.tv_title, R.id.tv_cost));

		click(detail, R.id.ly_consumeRecord);
		ListView consumed = (ListView) next(detail, ConsumeRecordActivity.class).findViewById(R.id.lv_consumeRecord);
		waitFor("consume records", () -> consumed.getAdapter() != null);
		assertEquals(1, consumed.getAdapter().getCount());
		// The consume row joins title, cost and the recipient's number.
		assertEquals("初见表白（温柔版） -3积分 接收人：13800000001", rowText(consumed, 0, R.id.tv_title, R.id.tv_costs, R.id.tv_phone));

		click(detail, R.id.ly_scoreMeaning);
		assertEquals("积分说明", text(next(detail, ScoreMeaningActivity.class), R.id.tv_headTitle));
	}

	/** Score and consume records page by 10; a short last page is fetched again, and each visit pages from 1. */
	@Test
	@SuppressWarnings("unchecked")
	public void recordListsPageFromTheStartOnEachVisit() throws Exception {
		AccountDetailActivity detail = detailAfterTwelveSends();
		// Each RECORD_LISTS entry holds the detail's row, the records screen, its list and the
		// total rows expected.
		for (Object[] l : RECORD_LISTS) {
			// Opened twice: on the second visit the first page must again hold 10 rows, which
			// fails if paging carried on from the last page.
			for (int visit = 0; visit < 2; visit++) {
				click(detail, (Integer) l[0]);
				Activity records = next(detail, (Class<? extends Activity>) l[1]);
				ListView list = (ListView) records.findViewById((Integer) l[2]);
				waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
				// The first pull loads the short last page (14 or 12 rows); the second fetches
				// that page again, and the count must not change, so rows already shown are not
				// added twice.
				for (int pull = 0; pull < 2; pull++) {
					pullUp(records, list);
					waitFor("the last page", () -> list.getAdapter().getCount() == (Integer) l[3]);
				}
				// Finishing returns to the detail so the next click opens a fresh screen.
				records.finish();
			}
		}
	}

	/** A list opened offline fills on the first pull down online; more rows keep its place; pulls offline end at once and keep the rows. */
	@Test
	@SuppressWarnings("unchecked")
	public void recordListsReloadInPlaceAndEndPullsOffline() throws Exception {
		AccountDetailActivity detail = detailAfterTwelveSends();
		for (Object[] l : RECORD_LISTS) {
			// Offline the screen loads nothing, and a pull-down must end at once with the header
			// spinner hidden.
			connected(false);
			click(detail, (Integer) l[0]);
			Activity records = next(detail, (Class<? extends Activity>) l[1]);
			ListView list = (ListView) records.findViewById((Integer) l[2]);
			View headerBusy = records.findViewById(R.id.pull_to_refresh_progress);
			pullDown(records);
			assertEquals(View.GONE, headerBusy.getVisibility());
			connected(true);
			// Back online the same pull-down fills the first page.
			pullDown(records);
			waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
			pullUp(records, list);
			waitFor("the last page", () -> list.getAdapter().getCount() == (Integer) l[3]);
			// After more rows arrive the list must keep its scrolled place instead of jumping to
			// the top.
			layout();
			assertTrue(list.getFirstVisiblePosition() > 0);
			// Two offline pull-ups must leave the row count as it was.
			connected(false);
			pullUp(records, list);
			pullUp(records, list);
			assertEquals(l[3], list.getAdapter().getCount());
			connected(true);

			// From the top, an online reload must keep the full count rather than drop back to one
			// page, and end with the spinner hidden.
			list.setSelection(0);
			layout();
			pullDown(records);
			waitFor("the reload", () -> list.getAdapter().getCount() == (Integer) l[3] && headerBusy.getVisibility() == View.GONE);
			layout();
			connected(false);
			// Offline pull-down and pull-up after content loaded: both end at once with their
			// spinners hidden and the rows kept.
			pullDown(records);
			assertEquals(View.GONE, headerBusy.getVisibility());
			assertEquals(l[3], list.getAdapter().getCount());
			pullUp(records, list);
			assertEquals(View.GONE, records.findViewById(R.id.pull_to_load_progress).getVisibility());
			connected(true);
			records.finish();
		}
	}

	/** J16: 充值 opens the pay-mode dialog; 支付宝 opens the pay page; an SMS pack stays unpaid; 取消 closes it. */
	@Test
	public void rechargeUnpaidIsCancelled() throws Exception {
		String user = loginNewUser();
		AccountDetailActivity detail = accountDetail();
		click(detail, R.id.bt_recharge);
		PayActivity pay = next(detail, PayActivity.class);
		// The pay-mode dialog opens with PayActivity; the steps below press its buttons directly.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// button1 starts PayAct, whose web view loads the pay page.
		dialog.findViewById(R.id.button1).performClick();
		PayAct web = next(pay, PayAct.class);
		assertEquals("http://shop.example/pay/", shadowOf(web.wv_pay).getLastLoadedUrl());

		// button2 shows the SMS packs; with no success result set, the 10 pack answers 充值已取消 and
		// the server balance stays 10.
		dialog.findViewById(R.id.button2).performClick();
		dialog.findViewById(R.id.pay_10).performClick();
		waitFor("the pay answer", () -> "充值已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("10", balance(user));

		// cancel2 leaves the pack list and shows the mode choice again; cancel1 then closes the
		// dialog and finishes PayActivity.
		dialog.findViewById(R.id.cancel2).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.selectMode).getVisibility());
		dialog.findViewById(R.id.cancel1).performClick();
		assertTrue(pay.isFinishing());
	}

	/** J17: a paid SMS pack reaches the server through do.aspx; the balance shown afterwards is raised. */
	@Test
	public void rechargePaidRaisesBalance() throws Exception {
		String user = loginNewUser();
		AccountDetailActivity detail = accountDetail();
		click(detail, R.id.bt_recharge);
		PayActivity pay = next(detail, PayActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button2).performClick();
		// The next BXPay answer is success, so the pay flow reports the credit to the server.
		BXPay.setNextResult("success");
		dialog.findViewById(R.id.pay_30).performClick();
		waitFor("the pay answer", () -> "充值成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Waiting for the app's Ixmevel_Service broadcast with DataType MUpdateJifen makes sure
		// the credit has been handled before the balance is read.
		waitFor("the credit", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "Ixmevel_Service".equals(i.getAction()) && "MUpdateJifen".equals(i.getStringExtra("DataType"))));
		// The registration balance of 10 rises to 110.
		assertEquals("110", balance(user));

		// Back on the dialog finishes PayActivity; the center then shows the new balance.
		dialog.onBackPressed();
		assertTrue(pay.isFinishing());
		assertEquals("110", text(openCenter(), R.id.tv_acountMoneyNum));
	}

	/** J18: an order's rows with phone and status, paged by 15; play/pause a row; tap opens its detail. */
	@Test
	public void sendRecordsListPlayAndOpenDetail() throws Exception {
		sendToSixteen();
		// The rows' clip gets 2000 ms with no preparation delay, so a play tap starts at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/files/voice2.wav"),
				new ShadowMediaPlayer.MediaInfo(2000, 0));

		SendRegisterActivity sent = openSentRecords();
		ListView list = (ListView) sent.findViewById(R.id.send_regiter_list);
		// 15 rows a page: the 16 orders fill one page, newest number first, and leave one row for
		// the next.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("初见表白（俏皮版） 13800000015 发送成功", rowText(list, 0, R.id.title, R.id.send_phone, R.id.send_state));
		pullUp(sent, list);
		waitFor("the next page", () -> list.getAdapter().getCount() == 16);

		// Back to the top so row 0's child view, with its play button, exists.
		list.setSelection(0);
		layout();
		View play = list.getChildAt(0).findViewById(R.id.play_state);
		play.performClick();
		layout();
		assertEquals(R.drawable.send_register_play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.send_register_pause, shadowOf(play.getBackground()).getCreatedFromResId());

		// A tap on row 0 opens OrderActivity for that row's item, whose title loads in the
		// background.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderActivity detail = next(sent, OrderActivity.class);
		waitFor("the item's detail", () -> "初见表白（俏皮版）".equals(text(detail, R.id.order_tv_title)));
	}

	/** J18: a row's clip that is slow to load loads in the background: the tap returns at once, and it plays once ready. */
	@Test
	public void sendRecordClipLoadsWithoutHoldingTheList() throws Exception {
		String user = loginNewUser();
		recharge(user, 100);
		order(user, 1001, newPhone());
		// This time preparing the clip takes 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/files/voice2.wav"),
				new ShadowMediaPlayer.MediaInfo(2000, 1000));
		SendRegisterActivity sent = openSentRecords();
		ListView list = (ListView) sent.findViewById(R.id.send_regiter_list);
		layout();
		View play = list.getChildAt(0).findViewById(R.id.play_state);
		// The tap must return in less than the 1000 ms preparation delay, measured on the same
		// clock.
		long tapped = SystemClock.uptimeMillis();
		play.performClick();
		assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
		// Idling 1100 ms lets the background preparation end; the next tap then shows the pause
		// drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		play.performClick();
		assertEquals(R.drawable.send_register_pause, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	/** Offline, pulling up for more send records ends at once; back online the next page comes. */
	@Test
	public void sendRecordsPullUpOffline() throws Exception {
		sendToSixteen();
		SendRegisterActivity sent = openSentRecords();
		ListView list = (ListView) sent.findViewById(R.id.send_regiter_list);
		// Offline the load spinner must be hidden right after the drag; online the same drag
		// brings the 16th row.
		connected(false);
		pullUp(sent, list);
		assertEquals(View.GONE, sent.findViewById(R.id.pull_to_load_progress).getVisibility());
		connected(true);
		pullUp(sent, list);
		waitFor("the next page", () -> list.getAdapter().getCount() == 16);
	}

	/** A new user's consume and send records show their no-result screens; an unloaded balance, the score one. */
	@Test
	public void emptyRecordsShowNoResultScreens() throws Exception {
		// Stores user id 0 before opening the detail, so the score list opens its no-result
		// screen.
		new UserInfoManager(RuntimeEnvironment.getApplication()).setUserIdInSP("0");
		AccountDetailActivity detail = accountDetail();
		click(detail, R.id.ly_remainingSum);
		assertEquals("抱歉...\n没有任何积分记录", text(next(detail, SearchNoResultActivity.class), R.id.tv_content));

		// A fresh user has sent nothing: the no-result panel shows and the pull view stays GONE.
		loginNewUser();
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_sendrecord);
		SendRegisterActivity sent = next(info, SendRegisterActivity.class);
		waitFor("the no-result panel", () -> sent.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sent.findViewById(R.id.pull_refresh_view).getVisibility());
	}

	/** J19: 签到 → 签到成功, one point, and the signed state kept for today. */
	@Test
	public void dailySignUp() throws Exception {
		String user = loginNewUser();
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_signup);
		SignUpActivity sign = next(info, SignUpActivity.class);
		click(sign, R.id.btn_signup);
		// Sign-up adds one point, 10 to 11, and swaps 签到 for the signed button.
		waitFor("the sign-up", () -> "签到成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.btn_signed).getVisibility());
		assertEquals(View.GONE, sign.findViewById(R.id.btn_signup).getVisibility());
		assertEquals("11", balance(user));

		// Going back and reopening must show the signed state again; tapping it only shows the
		// refusal toast.
		click(sign, R.id.btn_headLeft);
		click(info, R.id.ly_signup);
		SignUpActivity again = next(info, SignUpActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.btn_signup).getVisibility());
		click(again, R.id.btn_signed);
		assertEquals("今天您已签到啦，明天再来吧 ^^", ShadowToast.getTextOfLatestToast());
	}

	/** A sign-up already made today elsewhere is refused by the server and shows the signed state. */
	@Test
	public void secondSignUpSameDayIsRefused() throws Exception {
		String user = loginNewUser();
		// Records today's sign-up point straight on the server through Integral, so the app's
		// sign-up must be refused.
		http(API + "Integral?userid=" + user + "&fenshu=1&shuoming=" + enc("每日签到"), null);
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_signup);
		SignUpActivity sign = next(info, SignUpActivity.class);
		click(sign, R.id.btn_signup);
		waitFor("the refusal", () -> "今天您已签到啦，明天再来吧 ^^".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.btn_signed).getVisibility());
		// 11, not 12: the refusal adds nothing.
		assertEquals("11", balance(user));
	}

	/** J20: contacts by pinyin with letter tags, filters, alphabet bar; 邀请 sends the code, the sent result rewards. */
	@Test
	public void inviteFriends() throws Exception {
		String user = loginNewUser();
		// Serves the Contacts rows for the contacts authority the invite page queries.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// Gives the isms service a binder so SmsManager can be obtained; the sent text is read
		// back from SmsManager's shadow below.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() { // the phone's SMS service
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_inviteFriends);
		InviteActivity invite = next(info, InviteActivity.class);
		ListView list = (ListView) invite.findViewById(R.id.pb_listvew);
		layout();
		StringBuilder shown = new StringBuilder();
		// The first five rows in pinyin order; a letter tag shows only on the first row of each
		// letter, so the second L row prints its name alone, since rowText skips hidden views.
		for (int i = 0; i < 5; i++) shown.append(rowText(list, i, R.id.pb_item_LetterTag, R.id.contacts_name)).append('|');
		assertEquals("A Amy|C 曹操|H 黄忠|L 李四|刘备|", shown.toString());

		EditText filter = (EditText) invite.findViewById(R.id.pb_search_edit);
		// Each filter must leave one row: by a Chinese character, by full pinyin, by initials, and
		// by digits of a phone number.
		for (String[] f : new String[][] {{"王", "王五"}, {"lisi", "李四"}, {"zs", "张三"}, {"1111", "李四"}}) {
			filter.setText(f[0]);
			assertEquals(f[0], 1, list.getAdapter().getCount());
			assertEquals(f[1], rowText(list, 0, R.id.contacts_name));
		}
		filter.setText("");
		// Clearing the filter restores all twelve contacts.
		assertEquals(Contacts.NAMES.length, list.getAdapter().getCount());

		View bar = invite.findViewById(R.id.alphabetscrollbar);
		long t = SystemClock.uptimeMillis();
		// Touching at 11.5/26 of the bar's height hits the middle of the 12th of 26 letter slots,
		// L, so the list jumps to row 3, the first L contact.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 26, 0));
		layout();
		assertEquals(3, list.getFirstVisiblePosition());

		list.setSelection(0);
		layout();
		// Invite on row 0 sends an SMS to that contact's number, ending with the user's invite
		// code, the id in the server profile.
		list.getChildAt(0).findViewById(R.id.invite).performClick();
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("15000000004", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().endsWith("邀请码：" + profile(user).getString("id")));
		// The radio reports the text sent.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null,
				Activity.RESULT_OK, null, null);
		waitFor("the sent result", () -> "邀请短信发送成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The reward raises the balance from 10 to 11.
		waitFor("the reward", () -> "11".equals(profile(user).optString("balance")));
		// The reward is noted as an invite, so today's sign-up is still open.
		assertTrue(http(API + "DianshRecord?userid=" + user + "&iis=1&page=1", null).contains("邀请好友"));
		click(info, R.id.ly_signup);
		click(next(info, SignUpActivity.class), R.id.btn_signup);
		waitFor("the sign-up", () -> "签到成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** A contact whose name starts with a digit gets no letter tag, whichever row its view showed before. */
	@Test
	public void inviteDigitNameHasNoLetterTag() throws Exception {
		loginNewUser();
		Robolectric.buildContentProvider(DigitContacts.class).create(ContactsContract.AUTHORITY);
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_inviteFriends);
		ListView list = (ListView) next(info, InviteActivity.class).findViewById(R.id.pb_listvew);
		// The digit name sorts first with no tag, so the letter name is row 1 with tag A.
		assertEquals("A Amy", rowText(list, 1, R.id.pb_item_LetterTag, R.id.contacts_name));
		// Builds row 1's view with its tag visible, then rebinds it to row 0 as a recycled view;
		// the tag must be hidden, not left visible from row 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, list.getAdapter().getView(0, row, list).findViewById(R.id.pb_item_LetterTag).getVisibility());
	}

	/** J21: 意见反馈 opens the feedback component's view. */
	@Test
	public void feedbackOpens() throws Exception {
		loginNewUser();
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_feedback);
		// The feedback screen is a dialog titled 意见反馈.
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		assertEquals("意见反馈", shadowOf(feedback).getTitle());
	}

	/** J27: WeChat's success answer reports the share reward and shows its toast. */
	@Test
	public void wechatShareSuccessRewards() throws Exception {
		String user = loginNewUser();
		// With WeChat's answer at OK, the share reaches WXEntryActivity, which toasts 分享成功.
		OrderActivity detail = shareFromDetail();
		next(detail, WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The share reward adds 3, from 10 to 13, and is recorded as 转发至朋友.
		waitFor("the share reward", () -> "13".equals(profile(user).optString("balance")));
		assertTrue(http(API + "DianshRecord?userid=" + user + "&iis=1&page=1", null).contains("转发至朋友"));
	}

	/** WeChat's cancel, deny and other answers show their toasts and reward nothing. */
	@Test
	public void wechatOtherAnswersShowTheirToasts() throws Exception {
		String user = loginNewUser();
		Object[][] answers = {{BaseResp.ErrCode.ERR_USER_CANCEL, "分享取消"}, {BaseResp.ErrCode.ERR_AUTH_DENIED, "分享被拒绝"},
				{BaseResp.ErrCode.ERR_COMM, "分享返回"}};
		OrderActivity detail = null;
		for (Object[] a : answers) {
			// Each share is answered with this code; the first goes through the app start, later
			// ones reuse the open detail.
			WXAPIFactory.userAnswer = (Integer) a[0];
			detail = detail == null ? shareFromDetail() : share(detail);
			next(detail, WXEntryActivity.class);
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
		}
		// None of these answers pays, so the balance stays at the gift of 10.
		assertEquals("10", balance(user));
	}

	// ---- helpers

	/** The app's start → 推荐's first item → 分享 → WeChat friend. */
	private OrderActivity shareFromDetail() throws Exception {
		main = launch().get();
		// Child 1 is tapped next, so the wait needs at least two children in the recommended
		// layout.
		waitFor("the recommended list", () -> {
			LinearLayout l = (LinearLayout) main.findViewById(R.id.tuijian_layout);
			return l != null && l.getChildCount() > 1;
		});
		((LinearLayout) main.findViewById(R.id.tuijian_layout)).getChildAt(1).performClick();
		OrderActivity detail = next(main, OrderActivity.class);
		// Waits for a non-empty title so the item has loaded before it is shared.
		waitFor("the detail", () -> detail.findViewById(R.id.order_tv_title) != null && !text(detail, R.id.order_tv_title).isEmpty());
		return share(detail);
	}

	private OrderActivity share(OrderActivity detail) throws Exception {
		click(detail, R.id.order_share_img);
		// menuWindow is private, so the share popup is read by reflection; its btn_take_photo
		// button is the WeChat-friend choice.
		Field f = OrderActivity.class.getDeclaredField("menuWindow");
		f.setAccessible(true);
		((PopupWindow) f.get(detail)).getContentView().findViewById(R.id.btn_take_photo).performClick();
		return detail;
	}

	private UserInfoActivity openCenter() {
		// Launches MainActivity once per test; later calls go through the same instance.
		if (main == null) main = launch().get();
		click(main, R.id.btn_right);
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// Waits for the latest dialog to close, which marks the profile load done.
		waitFor("the profile", () -> !ShadowDialog.getLatestDialog().isShowing());
		return info;
	}

	/** A new user sends item 1001 to 16 numbers, 13800000000 to 13800000015: one page of 派单记录 and one more row. */
	private static void sendToSixteen() throws Exception {
		String user = loginNewUser();
		// A recharge of 100 first, so the 16 sends are paid for.
		recharge(user, 100);
		String[] phones = new String[16];
		// %04d pads the index to four digits, 0000 to 0015.
		for (int i = 0; i < phones.length; i++) phones[i] = "1380000" + String.format("%04d", i);
		order(user, 1001, phones);
	}

	/** 派单记录 from the personal center, once its first page shows. */
	private SendRegisterActivity openSentRecords() {
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_sendrecord);
		SendRegisterActivity sent = next(info, SendRegisterActivity.class);
		// The pull view becomes visible once the first page has loaded; with no rows the no-result
		// panel shows instead.
		waitFor("the sent records", () -> sent.findViewById(R.id.pull_refresh_view).getVisibility() == View.VISIBLE);
		return sent;
	}

	/** Score and consume records: the detail's row, the screen, its list, and its rows after {@link #detailAfterTwelveSends}. */
	private static final Object[][] RECORD_LISTS = {{R.id.ly_remainingSum, ScoreRecordActivity.class, R.id.lv_scoreRecord, 14},
			{R.id.ly_consumeRecord, ConsumeRecordActivity.class, R.id.lv_consumeRecord, 12}};

	/** A new user's account detail after a recharge of 100 and twelve orders. */
	private AccountDetailActivity detailAfterTwelveSends() throws Exception {
		String user = loginNewUser();
		recharge(user, 100);
		// Twelve orders give 12 consume rows and, with the registration gift and the recharge, 14
		// score rows, the totals RECORD_LISTS expects.
		for (int i = 0; i < 12; i++) order(user, 1000, "13800000001");
		return accountDetail();
	}

	private AccountDetailActivity accountDetail() {
		UserInfoActivity info = openCenter();
		click(info, R.id.ly_accountMoney);
		return next(info, AccountDetailActivity.class);
	}

	/** The texts a list's row shows in the given views, joined by spaces. */
	private static String rowText(ListView list, int position, int... ids) {
		// A new view per call so off-screen rows can be read; hidden texts are left out and
		// visible ones joined with single spaces.
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			TextView t = (TextView) row.findViewById(id);
			if (t.getVisibility() == View.VISIBLE) s.append(s.length() > 0 ? " " : "").append(t.getText());
		}
		return s.toString();
	}

	private static void layout() {
		// 100 ms of main-looper time lets posted selections, layouts and adapter updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to its end and drags the refresh view up, as a user loads more. */
	private static void pullUp(Activity a, ListView list) {
		// The list must show its last row, or the drag would scroll it instead of loading more.
		list.setSelection(list.getCount() - 1);
		layout();
		PullToRefreshView view = (PullToRefreshView) a.findViewById(R.id.pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// An upward drag of 200 px, y 300 to 100, in two moves over 150 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** Drags the refresh view down from the list's top, as a user reloads. */
	private static void pullDown(Activity a) {
		PullToRefreshView view = (PullToRefreshView) a.findViewById(R.id.pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A downward drag of 200 px, y 100 to 300, in two moves over 150 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private static void order(String user, int item, String... phones) throws Exception {
		JSONArray list = new JSONArray();
		// Each recipient carries a phone and an empty name.
		for (String p : phones) list.put(new JSONObject().put("Phone", p).put("Name", ""));
		// Posts the order as JSON straight to the reservation service; Type and Time are 0 for
		// every order the tests make.
		String body = new JSONObject().put("UserId", user).put("CommentId", String.valueOf(item)).put("Type", "0")
				.put("Time", "0").put("PhoneList", list).toString();
		String answer = http("http://www.service.example:8080/ReservationAct/Reservation", body);
		// The raw answer becomes the failure message if Success is false.
		assertTrue(answer, new JSONObject(answer).getBoolean("Success"));
	}

	private static void recharge(String user, int amount) throws Exception {
		// Credits the balance through the do.aspx form, bypassing the payment screens.
		http("http://api.service.example/do.aspx", "service=Cons&action=SyMUpdateBalance&param1=" + user + "&param2=" + amount);
	}

	/** The server's profile of the user (CentreElderly). */
	private static JSONObject profile(String user) {
		try {
			// DataList holds the profile as a JSON string, so it is parsed a second time; checked
			// exceptions become AssertionError so lambdas inside waitFor can call it.
			return new JSONObject(new JSONObject(http(API + "CentreElderly?userid=" + user, null)).getString("DataList"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String balance(String user) throws Exception {
		return profile(user).getString("balance");
	}

	/** The device's contacts: name and number rows of the phone table. */
	public static class Contacts extends DeviceData {
		/**
		 * NAMES and NUMBERS are parallel: index i is one contact, and the invite test expects
		 * NAMES.length rows when the list is unfiltered.
		 */
		static final String[] NAMES = {"张三", "李四", "王五", "Amy", "刘备", "赵云", "孙权", "曹操", "周瑜", "黄忠", "马超", "诸葛亮"};
		static final String[] NUMBERS = {"13800000001", "13911112222", "13722223333", "15000000004", "13600000005", "13600000006",
				"13600000007", "13600000008", "13600000009", "13600000010", "13600000011", "13600000012"};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Rows are id, name and number in that order whatever the projection names; a
			// projection of any other length makes MatrixCursor reject the row.
			for (int i = 0; i < NAMES.length; i++) c.addRow(new Object[] {i + 1, NAMES[i], NUMBERS[i]});
			return c;
		}
	}

	/** Contacts where one name is a number. */
	public static class DigitContacts extends DeviceData {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only two rows: the digit name, which the list shows at row 0 without a tag, and a
			// letter name with tag A.
			c.addRow(new Object[] {1, "10086", "10086"});
			c.addRow(new Object[] {2, "Amy", "15000000004"});
			return c;
		}
	}
}
