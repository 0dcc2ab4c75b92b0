/*
 * Robolectric tests for the account screens: login, sign-up, password reset, the personal center,
 * the version check, my account and the collections list. Each test first seeds users and
 * collections straight on the server replacement through http, then starts the launcher screen and
 * moves from screen to screen with next(), typing text, clicking and sending made-up touches. Most
 * steps end in clickFor, which runs the main looper until a given toast shows, so the server's
 * answer has arrived before the next check. centre then reads the server's own record to confirm
 * what the app changed. The only state shared across screens is the user id kept by
 * UserInfoManager, which AppTestBase clears before every test.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmevel.ui.activity.CollectionActivity;
import com.ixmevel.ui.activity.LoginActivity;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.MyAccountActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.ui.activity.RegActivity;
import com.ixmevel.ui.activity.RetrievePasswordActivity;
import com.ixmevel.ui.activity.SearchNoResultActivity;
import com.ixmevel.ui.activity.UserInfoActivity;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.UserInfoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class AccountTest extends AppTestBase {
	/**
	 * Base for every server call made here: collect, centre and the collection checks append a
	 * path and query such as "Collection?userid=…" to it.
	 */
	private static final String API = "http://api.service.example:7456/App_Service/";

	/** J8: each field check's toast, the server's answer to a wrong password, then a login that keeps the user and closes. */
	@Test
	public void loginChecksFieldsThenLogsIn() throws Exception {
		// A fresh phone is used, so the login at the end can only succeed against the user
		// registered here.
		String phone = newPhone();
		String userId = registerUser(phone, "abc123");
		LoginActivity login = openLogin(main());
		View go = login.findViewById(R.id.btn_login);

		// The same button is pressed after each change, and every typed value clears exactly one
		// check, which shows the order the screen checks in. The empty name comes first, then the
		// empty password. The phone "12345" is refused only once a password is present. The
		// five-character "abc12" hits the length rule, and "abc124" passes every local check and
		// is refused by the server.
		clickFor("请输入用户名", go);
		type(login, R.id.et_user_phone, "12345");
		clickFor("请输入密码", go);
		type(login, R.id.et_user_pwd, "abc123");
		clickFor("请输入正确的手机号", go);
		type(login, R.id.et_user_phone, phone);
		type(login, R.id.et_user_pwd, "abc12");
		clickFor("请输入6到12位密码", go);
		type(login, R.id.et_user_pwd, "abc124");
		clickFor("密码错误", go);
		// A refused password leaves the screen open for another try.
		assertFalse(login.isFinishing());
		type(login, R.id.et_user_pwd, "abc123");
		clickFor("登录成功", go);
		assertTrue(login.isFinishing());
		// On success the screen stores the server's id for this user, which registerUser returned
		// above.
		assertEquals(userId, new UserInfoManager(login).getUserIdInSP());
	}

	/** J9: 获取短信 sends a code and counts down; 注册 creates the user and opens the main screen, whose invite-code dialog sends a code. */
	@Test
	public void registerCreatesUserAndSendsInviteCode() throws Exception {
		// This user's profile id is typed into the invite dialog later, and its balance is read
		// now so the reward can be measured.
		String inviter = registerUser(newPhone(), "123456");
		JSONObject before = centre(inviter);
		// The controller is kept, not just the activity, so the sign-up's intent can be handed to
		// this same screen through newIntent below.
		ActivityController<MainActivity> main = launch();
		RegActivity reg = openRegister(main.get());
		String phone = newPhone();
		type(reg, R.id.et_register_phone, phone);
		TextView sms = reg.findViewById(R.id.btn_verification);
		clickFor("短信已发送请稍等", sms);
		// After the send, the button shows a countdown in place of its label; the pattern accepts
		// 110 to 129, so the countdown has just started.
		assertTrue(sms.getText().toString().matches("1[12]\\d"));
		// 120 s of looper time runs the whole countdown, which restores the label.
		idle(Duration.ofSeconds(120));
		assertEquals("获取短信", sms.getText().toString());

		type(reg, R.id.et_register_pwd, "123456");
		// The code is read from the server replacement's SMS answer for this phone, the same way
		// registerUser gets it.
		type(reg, R.id.et_verification, http("http://www.service.example:8080/sms?phone=" + phone, null));
		clickFor("注册成功", reg.findViewById(R.id.btn_register));
		assertTrue(reg.isFinishing());
		// Reading the stored id after the screen closed shows that a sign-up keeps the new user
		// logged in.
		String userId = new UserInfoManager(reg).getUserIdInSP();
		assertEquals(phone, centre(userId).getString("phone"));

		// The sign-up asks for MainActivity again. Because that activity is singleTask, the host
		// would deliver the intent to the running instance, so the test calls newIntent on the
		// kept controller instead of building a new screen with next().
		Intent regTrue = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), regTrue.getComponent().getClassName());
		// the host hands it to the running main screen, as its launch mode says
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, reg.getPackageManager()
				.getActivityInfo(regTrue.getComponent(), 0).launchMode);
		main.newIntent(regTrue);
		// The dialog that newIntent opened is the latest one shown.
		Dialog invite = ShadowDialog.getLatestDialog();
		((EditText) invite.findViewById(R.id.et_input1)).setText(before.getString("id"));
		clickFor("发送邀请码成功", invite.findViewById(R.id.btn_centain));
		assertFalse(invite.isShowing());
		// The inviter's balance must rise by exactly 5, for example from 20 to 25.
		assertEquals(before.getInt("balance") + 5, centre(inviter).getInt("balance"));
	}

	/** J9's refusals: a taken phone and a wrong code show the server's message and keep the screen; the terms row opens the terms. */
	@Test
	public void registerShowsServerRefusals() throws Exception {
		// The phone is registered first so that the sign-up below meets a taken number.
		String taken = newPhone();
		registerUser(taken, "123456");
		RegActivity reg = openRegister(main());
		type(reg, R.id.et_register_phone, taken);
		type(reg, R.id.et_register_pwd, "123456");
		// Any code will do here. The server reports the taken phone before it looks at the code,
		// and with a new phone the same made-up code is then refused.
		type(reg, R.id.et_verification, "123456");
		clickFor("该手机号已注册", reg.findViewById(R.id.btn_register));
		type(reg, R.id.et_register_phone, newPhone());
		clickFor("验证码错误", reg.findViewById(R.id.btn_register));
		assertFalse(reg.isFinishing());

		// The terms row is the view with the id checkbox; it opens the terms as a VIEW intent, not
		// as a screen of the app.
		reg.findViewById(R.id.checkbox).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://terms.example/read.htm", terms.getDataString());
	}

	/** J10: a code and a new password reset it and close the screen; logging in then works with the new password. */
	@Test
	public void retrievePasswordThenLogInWithIt() throws Exception {
		String phone = newPhone();
		registerUser(phone, "123456");
		// The login screen stays open under the reset screen, and the same instance is used again
		// after the reset.
		LoginActivity login = openLogin(main());
		login.findViewById(R.id.btn_retrieve_password).performClick();
		RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
		type(retrieve, R.id.et_retrieve_phone, phone);
		clickFor("短信已发送请稍等", retrieve.findViewById(R.id.btn_verification));
		// The real code comes from the server replacement's SMS answer; RetrievePasswordActivity
		// needs the send step before it, as in sign-up.
		type(retrieve, R.id.et_verification, http("http://www.service.example:8080/sms?phone=" + phone, null));
		type(retrieve, R.id.et_retrieve_pwd, "654321");
		clickFor("密码已重置，请用新密码登录", retrieve.findViewById(R.id.btn_retrieve));
		assertTrue(retrieve.isFinishing());

		// Logging in with the new password on the login screen left open underneath shows that the
		// reset reached the server.
		type(login, R.id.et_user_phone, phone);
		type(login, R.id.et_user_pwd, "654321");
		clickFor("登录成功", login.findViewById(R.id.btn_login));
	}

	/** J9 and J10 with the server out of reach: neither the sign-up nor the reset is taken as done. */
	@Test
	public void registerAndRetrieveFailWithoutTheServer() throws Exception {
		// RegisterUrl is a static that every later test also reads, so its value is kept here and
		// put back in the finally block even if an assertion fails.
		String server = DataManager.RegisterUrl;
		// A local address on port 9, so every request the screens send through this base fails to
		// connect.
		DataManager.RegisterUrl = "http://127.0.0.1:9/App_Service/";
		try {
			RegActivity reg = openRegister(main());
			type(reg, R.id.et_register_phone, newPhone());
			type(reg, R.id.et_register_pwd, "123456");
			type(reg, R.id.et_verification, "123456");
			// clickAndFinish runs the task on this thread and then delivers its result, so the
			// failure has been handled before the checks. No toast is awaited, because the test
			// asserts none.
			clickAndFinish(reg.findViewById(R.id.btn_register));
			assertFalse(reg.isFinishing());
			// No user id was stored, so the failed sign-up did not log anyone in.
			assertEquals("", new UserInfoManager(reg).getUserIdInSP());

			// A second launcher screen gives a login screen of its own; launch() also closes it
			// after the test.
			LoginActivity login = openLogin(main());
			login.findViewById(R.id.btn_retrieve_password).performClick();
			RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
			type(retrieve, R.id.et_retrieve_phone, newPhone());
			type(retrieve, R.id.et_verification, "123456");
			type(retrieve, R.id.et_retrieve_pwd, "654321");
			clickAndFinish(retrieve.findViewById(R.id.btn_retrieve));
			// The reset screen stays open after the failed reset.
			assertFalse(retrieve.isFinishing());
		} finally {
			DataManager.RegisterUrl = server;
		}
	}

	/** J11: the profile's figures and the version name; 退出 clears the user and brings back 分类, where 原创 then asks for a login. */
	@Test
	public void personalCenterShowsProfileAndQuits() throws Exception {
		// loginNewUser stores the id directly, so the launcher opens with a user already logged
		// in.
		String userId = loginNewUser();
		// One collection, so the center's collection count must read "1".
		collect(userId, 1000);
		MainActivity main = main();
		RadioButton fenlei = main.findViewById(R.id.rb_fenlei), yuanchuang = main.findViewById(R.id.rb_yuanchuang);
		// The test moves to the 原创 tab first, so the quit can be seen to bring back 分类.
		yuanchuang.performClick();
		idle(Duration.ZERO);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("yuanchuang").isVisible());
		UserInfoActivity center = personalCenter(main);

		JSONObject me = centre(userId);
		assertEquals(me.getString("userName"), text(center, R.id.tv_acountName));
		// The figures match the server's profile, while the version "1.0" comes from the installed
		// package.
		assertEquals("0", text(center, R.id.tv_originalNum));
		assertEquals("1", text(center, R.id.tv_collectionNum));
		assertEquals(me.getString("balance"), text(center, R.id.tv_acountMoneyNum));
		assertEquals("1.0", text(center, R.id.tv_versionNum));
		ImageView head = center.findViewById(R.id.im_head_icon);
		// The head icon loads in the background, so the test waits for the image view to get a
		// drawable.
		waitFor("the head icon", () -> head.getDrawable() != null);

		center.findViewById(R.id.bt_quit).performClick();
		assertTrue(center.isFinishing());
		// Robolectric does not pass a finished screen's result back to its caller. receiveResult
		// gives main the center's result code and intent, with the center's own intent standing
		// for the request, as the host would on return.
		shadowOf(main).receiveResult(center.getIntent(), shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
		idle(Duration.ZERO);
		assertTrue(fenlei.isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("fenlei").isVisible());
		assertEquals("", new UserInfoManager(main).getUserIdInSP());

		// With no user left, 原创 starts the login screen instead, and the checked tab stays 分类.
		yuanchuang.performClick();
		next(main, LoginActivity.class);
		assertTrue(fenlei.isChecked());
	}

	/** J12: when the installed version is the server's, the check says it is the latest. */
	@Test
	public void versionCheckSaysLatest() throws Exception {
		loginNewUser();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// versionCode 2 is the installed version the check takes as the server's latest; left at
		// its default, the newer-version path of the next test runs instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
		UserInfoActivity center = personalCenter(main());
		clickFor(center.getString(R.string.SoftIsLatast), center.findViewById(R.id.ly_vension));
		// updateDialog skips the progress spinner, so null here means no update offer was shown.
		assertNull(updateDialog());
	}

	/** J12: a newer version → dialog → 更新 downloads the file, which, not signed like the app, is deleted and opens no installer. */
	@Test
	public void newerVersionDownloadsAndDropsUnsignedFile() throws Exception {
		loginNewUser();
		UserInfoActivity center = personalCenter(main());
		// The package version is left unchanged here, so the server's version counts as newer.
		center.findViewById(R.id.ly_vension).performClick();
		waitFor("the update dialog", () -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message must name the new version 1.1, the installed 1.0 and the change note; the
		// message is printed if the check fails.
		assertTrue(message, message.contains("1.1") && message.contains("1.0") && message.contains("优化录音上传与播放"));

		String apk = "http://media.example/files/ixmevel-1.1.apk";
		// This is where the download is expected to land: external storage, named after the apk.
		File file = new File(Environment.getExternalStorageDirectory(), "ixmevel-1.1.apk");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are needed. The file is also absent before the download starts, so the
		// wait also requires UpdateUrl to hold the apk link, which shows the download was taken
		// up.
		waitFor("the downloaded file to be checked", () -> apk.equals(DataManager.UpdateUrl) && !file.exists());
		// No intent was started, so no installer was opened for the dropped file.
		assertNull(shadowOf(center).getNextStartedActivity());
		// The latest dialog, shown for the download, is closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** J13: my account shows the head icon, name and phone; the name and then the password change through the server. */
	@Test
	public void myAccountChangesNameAndPassword() throws Exception {
		String userId = loginNewUser();
		String phone = centre(userId).getString("phone");
		UserInfoActivity center = personalCenter(main());
		center.findViewById(R.id.btn_headRight).performClick();
		MyAccountActivity account = next(center, MyAccountActivity.class);
		assertEquals(phone, text(account, R.id.tv_telephoneNum));
		// The alias shows the server's user name, read afresh from the profile.
		assertEquals(centre(userId).getString("userName"), text(account, R.id.tv_alias));
		ImageView head = account.findViewById(R.id.im_head_icon);
		waitFor("the head icon", () -> head.getDrawable() != null);

		// The alias row opens an input dialog; the test takes it as the latest dialog shown and
		// fills its first field.
		account.findViewById(R.id.ly_alias).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input1)).setText("小明");
		clickFor("修改成功", dialog.findViewById(R.id.btn_centain));
		assertEquals("小明", text(account, R.id.tv_alias));
		// The new name shows on the screen at once and is also stored on the server.
		assertEquals("小明", centre(userId).getString("userName"));

		account.findViewById(R.id.ly_password).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input1)).setText("123456");
		((EditText) dialog.findViewById(R.id.et_input2)).setText("654321");
		clickFor("修改成功", dialog.findViewById(R.id.btn_centain));
		// The new password is checked by logging in on the server directly, without the app, so
		// only the server's stored password is tested.
		assertTrue(http("http://www.service.example:8080/RegAct/UserLogin",
				"{\"Phone\":\"" + phone + "\",\"Psw\":\"654321\"}").contains("\"Success\":true"));
	}

	/** J13's checks: empty name, empty or short password, and a wrong current password keep the old values. */
	@Test
	public void myAccountRefusesBadInput() throws Exception {
		String userId = loginNewUser();
		String name = centre(userId).getString("userName");
		UserInfoActivity center = personalCenter(main());
		center.findViewById(R.id.btn_headRight).performClick();
		MyAccountActivity account = next(center, MyAccountActivity.class);

		account.findViewById(R.id.ly_alias).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input1)).setText("  ");
		clickFor("用户名不能为空", dialog.findViewById(R.id.btn_centain));
		// The dialog stays open after a refusal so the user can correct the input.
		assertTrue(dialog.isShowing());
		// Cancelling closes the dialog without a change, so the alias still shows the old name.
		dialog.findViewById(R.id.btn_cancle).performClick();
		assertEquals(name, text(account, R.id.tv_alias));

		account.findViewById(R.id.ly_password).performClick();
		dialog = ShadowDialog.getLatestDialog();
		EditText old = dialog.findViewById(R.id.et_input1), now = dialog.findViewById(R.id.et_input2);
		View ok = dialog.findViewById(R.id.btn_centain);
		// The old password is filled and the new one left empty, which gives the empty-password
		// toast. The five-digit "12345" then breaks the 6 to 12 rule. Last, a well-formed pair
		// with a wrong old password reaches the server and is refused.
		old.setText("123456");
		clickFor("密码不能为空", ok);
		now.setText("12345");
		clickFor("请输入6到12位密码", ok);
		old.setText("111111");
		now.setText("654321");
		clickFor("原密码错误", ok);
		// The old password still logs in on the server, so none of the three refusals changed it.
		assertTrue(http("http://www.service.example:8080/RegAct/UserLogin",
				"{\"Phone\":\"" + centre(userId).getString("phone") + "\",\"Psw\":\"123456\"}").contains("\"Success\":true"));
	}

	/** J14: no collections → the no-result screen. */
	@Test
	public void noCollectionsShowsNoResult() throws Exception {
		// No collections are added, so the count is zero and the collection frame opens the
		// no-result screen instead of the list.
		loginNewUser();
		UserInfoActivity center = personalCenter(main());
		center.findViewById(R.id.frame_collection).performClick();
		SearchNoResultActivity none = next(center, SearchNoResultActivity.class);
		assertEquals("收藏", text(none, R.id.tv_headTitle));
		assertEquals("抱歉...\n没有任何收藏", text(none, R.id.tv_content));
	}

	/** J14: the list, tap → detail, long-press → confirm → removed on the server and from the list; pull down reloads. */
	@Test
	public void collectionsOpenRemoveAndRefresh() throws Exception {
		String userId = loginNewUser();
		// The titles below are the server's titles for CommentIDs 1000, 1100 and 1200, listed in
		// the order they were added.
		collect(userId, 1000, 1100, 1200);
		CollectionActivity list = openCollections(main(), 3);
		ListView lv = list.findViewById(R.id.lv_collections);
		// titles() ends every title with a space, so the expected string ends in one too.
		assertEquals("初见表白（温柔版） 迟到道歉（温柔版） 整蛊来电恶搞（男声版） ", titles(lv));

		// Position 1 is the second row, so the detail must show that row's title.
		shadowOf(lv).performItemClick(1);
		OrderActivity order = next(list, OrderActivity.class);
		waitFor("the detail", () -> text(order, R.id.order_tv_title).equals("迟到道歉（温柔版）"));

		// A long press on the first row opens a confirm dialog; its OK button removes the
		// collection.
		longPress(lv, 0);
		clickFor("删除收藏成功", ShadowDialog.getLatestDialog().findViewById(R.id.btn_centain));
		assertEquals("迟到道歉（温柔版） 整蛊来电恶搞（男声版） ", titles(lv));
		// The server's count drops from 3 to 2, so the removal was not only made on screen.
		assertEquals(2, new JSONObject(http(API + "Collection?userid=" + userId + "&iis=10&page=1", null)).getInt("count"));

		// The second remaining entry is removed on the server behind the app's back, so only a
		// reload can take it off the screen.
		String id = new JSONObject(http(API + "Collection?userid=" + userId + "&iis=10&page=1", null))
				.getJSONArray("DataList").getJSONObject(1).getString("id");
		http(API + "CollectionDel?userid=" + userId + "&id=" + id, null);
		// A positive dy drags down from near the top, which reloads the list.
		pull(list, 600);
		waitFor("the reloaded list", () -> lv.getAdapter().getCount() == 1);
		assertEquals("迟到道歉（温柔版） ", titles(lv));
	}

	/** J14 offline: a pull down or up ends at once and keeps the list. */
	@Test
	public void collectionsPullsOffline() throws Exception {
		String userId = loginNewUser();
		collect(userId, 1000, 1100);
		CollectionActivity list = openCollections(main(), 2);
		ListView lv = list.findViewById(R.id.lv_collections);
		// The device goes offline; the pulls must end without a request and leave the rows as they
		// are.
		connected(false);
		pull(list, 600);
		// The header spinner is hidden at once after the release.
		assertEquals(View.GONE, list.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		assertEquals("初见表白（温柔版） 迟到道歉（温柔版） ", titles(lv));
		// Two pulls up in a row check that a repeated offline load also keeps the list.
		pull(list, -600);
		pull(list, -600);
		assertEquals("初见表白（温柔版） 迟到道歉（温柔版） ", titles(lv));
	}

	/** J14's paging: pull up adds the next page once, again at the end it adds nothing twice, nor after a removal. */
	@Test
	public void collectionsPullUpPages() throws Exception {
		String userId = loginNewUser();
		// Twelve collections, more than the first page's 10 rows, so a pull up has 2 rows left to
		// add.
		collect(userId, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011);
		CollectionActivity list = openCollections(main(), 12);
		ListView lv = list.findViewById(R.id.lv_collections);
		waitFor("the first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);

		// The first pull up appends the last 2 rows, for 12 in all; the second finds the end and
		// must not add them again.
		pullUp(list, lv, 12);
		assertTrue(titles(lv).endsWith("纪念日表白（俏皮版） 纪念日表白（深情版） "));
		pullUp(list, lv, 12);
		assertTrue(titles(lv).endsWith("纪念日表白（俏皮版） 纪念日表白（深情版） "));

		// After the first row is removed, 11 remain. pullUp waits for exactly 11, so a page loaded
		// again would show up as too many rows.
		longPress(lv, 0);
		clickFor("删除收藏成功", ShadowDialog.getLatestDialog().findViewById(R.id.btn_centain));
		pullUp(list, lv, 11);
		// The former second row now comes first.
		assertTrue(titles(lv).startsWith("初见表白（俏皮版） "));
		assertTrue(titles(lv).endsWith("纪念日表白（俏皮版） 纪念日表白（深情版） "));
	}

	/**
	 * The screen is started through launch(), so it is closed after the test.
	 */
	private static MainActivity main() {
		return launch().get();
	}

	/**
	 * When no user is stored, the launcher's right button opens the login screen.
	 */
	private static LoginActivity openLogin(MainActivity main) {
		main.findViewById(R.id.btn_right).performClick();
		return next(main, LoginActivity.class);
	}

	/**
	 * The login screen's right button opens registration.
	 */
	private static RegActivity openRegister(MainActivity main) {
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.btn_right).performClick();
		return next(login, RegActivity.class);
	}

	/** The account button of a logged-in user → the personal center, once its profile has loaded. */
	private static UserInfoActivity personalCenter(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_right).performClick();
		UserInfoActivity center = next(main, UserInfoActivity.class);
		// UserInfoManager.UserId holds the logged-in user's id; the phone read from the server is
		// what the center shows once its profile has arrived.
		String phone = centre(UserInfoManager.UserId).getString("phone");
		waitFor("the profile", () -> text(center, R.id.tv_telephone).equals(phone));
		return center;
	}

	/**
	 * The count is checked on the center first. The list then waits for at most 10 rows, the first
	 * page: with count 12 it waits for 10, with 3 for 3.
	 */
	private static CollectionActivity openCollections(MainActivity main, int count) throws Exception {
		UserInfoActivity center = personalCenter(main);
		assertEquals(String.valueOf(count), text(center, R.id.tv_collectionNum));
		center.findViewById(R.id.frame_collection).performClick();
		CollectionActivity list = next(center, CollectionActivity.class);
		ListView lv = list.findViewById(R.id.lv_collections);
		waitFor("the collections", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == Math.min(count, 10));
		return list;
	}

	private static void collect(String userId, int... ids) throws Exception {
		// Every collection is added with ClassID 0; only the CommentID differs.
		for (int id : ids) http(API + "CollectionAdd?userid=" + userId + "&ClassID=0&CommentID=" + id, null);
	}

	/** The user's profile as the server keeps it (CentreElderly). */
	private static JSONObject centre(String userId) throws Exception {
		// The answer's DataList is a string that itself holds JSON, so it is parsed twice.
		return new JSONObject(new JSONObject(http(API + "CentreElderly?userid=" + userId, null)).getString("DataList"));
	}

	/**
	 * Each row is built with getView and no view to reuse, so rows that are off screen are counted
	 * as well.
	 */
	private static String titles(ListView lv) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText()).append(' ');
		}
		return shown.toString();
	}

	/** Scrolls the list to its end, pulls up and waits for it to hold count rows. */
	private static void pullUp(Activity a, ListView lv, int count) {
		// Selecting the last row scrolls the list to its end; 100 ms of looper time lets the
		// layout settle before the drag, which pulls up only at the end.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idle(Duration.ofMillis(100));
		pull(a, -600);
		waitFor(count + " rows", () -> lv.getAdapter().getCount() == count);
	}

	/** A finger drag of dy pixels over the pull-to-refresh view, then release. */
	private static void pull(Activity a, float dy) {
		View v = a.findViewById(R.id.pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px from the top when pulling down and 10 px from the bottom when
		// pulling up, so it has room to travel. For dy 600 from y 10, the events fall at 10, 210,
		// 410 and 610.
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// All four events share the down time t and come 20 ms apart; the last, ACTION_UP,
			// ends the gesture at the full dy.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y + dy * i / 3, 0));
		}
	}

	/** A finger held on the row at position until the list takes it for a long press. */
	private static void longPress(ListView lv, int position) {
		// Selecting the row brings it on screen; the child index is its position minus the first
		// visible position.
		lv.setSelection(position);
		idle(Duration.ofMillis(100));
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twice the long-press timeout of looper time lets the list's pending long-press check run
		// while the finger is still down; a shorter hold would end as a plain click.
		idle(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The latest dialog that is not a loading spinner. */
	private static AlertDialog updateDialog() {
		// ProgressDialog extends AlertDialog, so the spinner shown while checking would otherwise
		// count as the update dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	private static void idle(Duration d) {
		// Advances the paused main looper's clock by d and runs everything posted to fall due
		// within it, such as countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks with the background task it starts run in place, then lets the task report. */
	private static void clickAndFinish(View v) {
		// AsyncTask work runs inside performClick on this thread; the executor is put back in the
		// finally block so later tasks run as before even if the click throws.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			v.performClick();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The task's result was posted to the main looper; idling it delivers the result to the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and waits for the toast that follows. */
	private static void clickFor(String toast, View v) {
		// The reset stops a toast with the same text from an earlier click from satisfying the
		// wait.
		ShadowToast.reset();
		v.performClick();
		waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
