/*
 * Robolectric tests for browsing: the 推荐 page with its festival line, ad banner and typed list,
 * the 分类 pager with paging lists, search with hot tags and suggestions, and going back and leaving
 * the app. Before each test, the lists and ads DataManager keeps in statics are emptied, so every
 * screen must fetch them from the server replacement again. Expected values are read from the same
 * server over http and compared with what the screens show, using titles() and texts() on the list
 * adapters. Gestures are made-up MotionEvents sent to views, with the main looper idled afterwards
 * so animations and posted work finish.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.ui.activity.SearchActivity;
import com.ixmevel.util.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends AppTestBase {
	/**
	 * The base stops before the service folder because both App_Service and Api_Service paths are
	 * used below.
	 */
	private static final String API = "http://api.service.example:7456/";

	/** A fresh process: the lists and ads the app keeps in statics start empty. */
	@Before
	public void freshLists() {
		for (List<JSONObject> l : List.of(DataManager.list_biaobai, DataManager.list_daoqian, DataManager.list_egao,
				DataManager.list_zhufu, DataManager.list_faxian, DataManager.list_jieri)) l.clear();
		DataManager.TuijianList = null;
		// The ads become an empty array rather than null, unlike TuijianList.
		DataManager.ADlist1 = new JSONArray();
	}

	/** J2: festival line (tap → 节日), ad banner (advances, tap opens its link), typed list (tap → detail). */
	@Test
	public void recommendPage() throws Exception {
		MainActivity main = start();
		LinearLayout list = (LinearLayout) main.findViewById(R.id.tuijian_layout);
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_guanggao);
		// Both the list and the banner load in the background, so the test waits until each has
		// children.
		waitFor("recommended list and ads", () -> list.getChildCount() > 0 && banner.getChildCount() > 0);

		LocalDate today = LocalDate.now();
		String day;
		// The assets hold one festival file per year, named "<year>.json". The key has no zero
		// padding, so a date like 5 March 2024 is looked up as "2024-3-5".
		try (InputStream in = main.getAssets().open(today.getYear() + ".json")) {
			day = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("aa")
					.getJSONObject(0).getString(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth());
		}
		String line = ((TextView) main.findViewById(R.id.tv_tuijian_jieri)).getText().toString();
		// (?s) lets "." cross line breaks, so the line may hold the festival text and a countdown
		// such as "3时5分" on separate lines.
		assertTrue(line, line.startsWith(day) && line.matches("(?s).*\\d+时\\d+分"));

		JSONArray rows = JSON.parseObject(http(API + "App_Service/GetCommentList", null)).getJSONArray("DataList");
		List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
		// Rows of type 5 are skipped, and a "[className]" header goes before each run of a new
		// type. Types 1, 1, 2 give "[A]", t1, t2, "[B]", t3.
		int type = -1;
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getIntValue("commentTypeId") == 5) continue;
			if (r.getIntValue("commentTypeId") != type) expected.add("[" + r.getString("className") + "]");
			type = r.getIntValue("commentTypeId");
			expected.add(r.getString("title"));
		}
		// A child that has a label_tv is a header and is written in brackets; any other child is
		// read through its title.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView label = (TextView) v.findViewById(R.id.label_tv);
			shown.add(label != null ? "[" + label.getText() + "]" : ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		}
		assertEquals(expected, shown);
		// The first header's label has a solid color background of this value.
		assertEquals(0xFFED1516, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.label_img).getBackground()).getColor());

		// The banner starts on the first ad; a tap on it opens that ad's link, and it moves on by itself.
		String link = JSON.parseObject(http("http://www.service.example:8080/ADlist/GetADlist", "{\"PageIndex\":0}"))
				.getJSONArray("DataList").getJSONObject(0).getString("LinkUrl");
		int first = banner.getCurrentItem();
		// The start position is a multiple of 3, and the position modulo 3 picks the ad, so 0
		// means the first.
		assertEquals(0, first % 3);
		tap(banner, banner.getWidth() / 2, banner.getHeight() / 2);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		// 3000 ms of looper time moves the banner on by two items, for example from 3 to 5.
		idle(3000);
		assertEquals(first + 2, banner.getCurrentItem());

		main.findViewById(R.id.llt_jieri).performClick();
		// The festival row switches to page 5 of the category pager.
		assertEquals(5, ((ViewPager) main.findViewById(R.id.viewPager_fenlei)).getCurrentItem());

		// Child 0 is the first type header, so child 1 is the first entry, rows' first record.
		View row = list.getChildAt(1);
		row.performClick();
		assertDetail(next(main, OrderActivity.class), rows.getJSONObject(0));
	}

	/** J2: a rotation re-creates the 推荐 page from the kept list and ads. */
	@Test
	public void recommendPageAfterRotation() {
		// The controller is needed so that recreate() can tear down and rebuild the same screen.
		ActivityController<MainActivity> screen = launch();
		waitFor("ads", () -> ((ViewGroup) screen.get().findViewById(R.id.viewPager_guanggao)).getChildCount() > 0);
		int rows = ((ViewGroup) screen.get().findViewById(R.id.tuijian_layout)).getChildCount();
		// idle(0) runs what the new screen posted without moving the clock; the page must rebuild
		// from the DataManager statics without waiting for the server again.
		screen.recreate();
		idle(0);
		assertTrue(((ViewGroup) screen.get().findViewById(R.id.viewPager_guanggao)).getChildCount() > 0);
		assertEquals(rows, ((ViewGroup) screen.get().findViewById(R.id.tuijian_layout)).getChildCount());
	}

	/** J2: the banner starts on the first ad with ads on both sides: a swipe back shows the last one. */
	@Test
	public void bannerSwipesBackFromTheFirstAd() {
		MainActivity main = start();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_guanggao);
		waitFor("ads", () -> banner.getChildCount() > 0);
		int first = banner.getCurrentItem();
		// A drag to the right over 0.6 of the width moves the banner back one item, to a position
		// that modulo 3 gives the last ad.
		swipe(banner, 0.6f);
		assertEquals(first - 1, banner.getCurrentItem());
		assertEquals(2, banner.getCurrentItem() % 3);
	}

	/** J2: on a day the festival file has no line for (a year it does not cover) the countdown shows alone. */
	@Test
	public void recommendPageOnADayWithoutFestival() {
		// The device clock is set to 1 June 2030, 13:20, a day the asset files have no line for.
		SystemClock.setCurrentTimeMillis(LocalDate.of(2030, 6, 1).atTime(13, 20).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli());
		MainActivity main = start();
		idle(0);
		// Without a festival entry, the line holds only the countdown text.
		assertEquals("11时40分", text(main, R.id.tv_tuijian_jieri));
	}

	/** J2: leaving the app before the recommended list and the ads arrive. */
	@Test
	public void recommendPageLeftBeforeItsDataArrives() {
		List<Runnable> held = new ArrayList<>();
		// The executor stores the tasks instead of running them. The screen is then closed
		// completely, and only afterwards do the tasks run and post their results.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		idle(0);
		// The late results still fill the statics, and delivering them to a destroyed screen must
		// not throw.
		assertTrue(DataManager.TuijianList != null && DataManager.ADlist1.size() > 0);
	}

	/** J3: 祝福 through the title strip and a swipe; pull up adds the next page, pull down reloads; tap → detail. */
	@Test
	public void categoryPage() throws Exception {
		MainActivity main = start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_fenlei);
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.llt_title);
		// A click on the second title selects page 1; a drag to the left then moves on to page 2.
		titles.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		swipe(pager, -0.6f);
		assertEquals(2, pager.getCurrentItem());
		// Of the seven titles, only the selected one, index 2, is red; the others are grey.
		for (int i = 0; i < 7; i++) {
			assertEquals(i == 2 ? 0xFFE53935 : 0xFF424242,
					((TextView) titles.getChildAt(i).findViewById(R.id.title_main)).getCurrentTextColor());
		}

		ListView list = (ListView) main.findViewById(R.id.fragment_zhufu_lv);
		// Up to 100 rows of the same list fetched in one request, so that the screen's first page
		// and later pages can be compared against slices of it.
		JSONArray all = JSON.parseObject(http(API + "App_Service/GetClassCommentList?tag=3&iis=100&page=1", null))
				.getJSONArray("DataList");
		// The first page holds 15 rows.
		waitFor("first page", () -> list.getCount() == 15);
		assertEquals(titles(all, 15), titles(list));

		// A reload from the top keeps the same 15 titles.
		pull(list, 1);
		waitFor("reload", () -> !refreshing(list));
		assertEquals(titles(all, 15), titles(list));
		pull(list, -1);
		// The pull up appends the next page; the list must then match the first 18 server rows.
		waitFor("next page", () -> list.getCount() > 15);
		assertEquals(titles(all, 18), titles(list));
		// A reload after paging must keep all 18 rows rather than drop back to the first page.
		pull(list, 1);
		waitFor("reload", () -> !refreshing(list));
		assertEquals(titles(all, 18), titles(list));

		list.getChildAt(0).performClick();
		// Child 0 is the first visible row, so its record is the one at getFirstVisiblePosition.
		assertDetail(next(main, OrderActivity.class), all.getJSONObject(list.getFirstVisiblePosition()));
	}

	/** J4: hot tags; suggestions and a tap on one; 搜索 saves the keyword; tag search pages on; tap → detail. */
	@Test
	public void search() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.btn_left).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		// The first 15 hot tags; the 11 label views must show the first 11 in order.
		JSONArray tags = JSON.parseObject(http(API + "Api_Service/SearchTags?page=1&iis=15", null)).getJSONArray("DataList");
		int[] labels = {R.id.eGao, R.id.biaoBai, R.id.qingRen, R.id.jieRi, R.id.zhufu, R.id.daoQian, R.id.gongXi,
				R.id.tuCao, R.id.wenHou, R.id.liZhi, R.id.gengduo};
		waitFor("hot tags", () -> text(search, labels[0]).equals(tags.getJSONObject(0).getString("tag")));
		for (int i = 0; i < labels.length; i++) assertEquals(tags.getJSONObject(i).getString("tag"), text(search, labels[i]));

		TextView field = (TextView) search.findViewById(R.id.search_text);
		ListView hints = (ListView) search.findViewById(R.id.list_text_result);
		ListView results = (ListView) search.findViewById(R.id.result_list);
		field.setText("生日");
		waitFor("suggestions", () -> hints.getVisibility() == View.VISIBLE);
		// The suggestions shown are the adapter's items as strings.
		assertEquals(List.of("生日快乐", "生日祝福"), texts(hints));
		search.findViewById(R.id.search_button).performClick();
		waitFor("results", () -> visible(search, R.id.pull_refresh_view));
		assertEquals(titles(query("CommentListSelete", "生日"), 15), titles(results));
		// After the search, the server's keyword list holds "生日", so the search saved the keyword.
		assertTrue(http(API + "Api_Service/GetSearchKeywords?Keywords=" + enc("生日") + "&page=1&iis=50", null)
				.contains("\"生日\""));

		field.setText("晚");
		waitFor("suggestions", () -> hints.getVisibility() == View.VISIBLE);
		// Tapping the first suggestion runs a search for that suggestion's text.
		hints.performItemClick(hints.getChildAt(0), 0, 0);
		waitFor("results", () -> visible(search, R.id.pull_refresh_view));
		assertEquals(titles(query("CommentListSelete", texts(hints).get(0)), 15), titles(results));

		// Cancel returns to the main panel with the tags, where a tag starts a tag search.
		search.findViewById(R.id.cancle).performClick();
		assertTrue(visible(search, R.id.main));
		search.findViewById(labels[0]).performClick();
		waitFor("tag results", () -> visible(search, R.id.pull_refresh_view));
		JSONArray tagged = query("CommentSceneDesc", tags.getJSONObject(0).getString("tag"));
		assertEquals(titles(tagged, 15), titles(results));
		// A pull up at the end of the tag results loads the second page of 15, for 30 rows.
		pull(results, -1);
		waitFor("more results", () -> results.getCount() > 15);
		assertEquals(titles(tagged, 30), titles(results));

		int last = results.getCount() - 1;
		// performItemClick needs the row's view; its child index is the position minus the first
		// visible position.
		results.performItemClick(results.getChildAt(last - results.getFirstVisiblePosition()), last, last);
		assertDetail(next(search, OrderActivity.class), tagged.getJSONObject(last));
	}

	/** J4: an empty field is refused with a toast; a word nothing matches shows the no-result panel. */
	@Test
	public void searchRefusesEmptyFieldAndShowsNoResult() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.btn_left).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		search.findViewById(R.id.search_button).performClick();
		// The empty-field toast appears during the click, so no wait is needed.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.search_text)).setText("没有这种语音");
		search.findViewById(R.id.search_button).performClick();
		waitFor("no-result panel", () -> visible(search, R.id.no_result));
		assertFalse(visible(search, R.id.pull_refresh_view));
	}

	/** J4: a suggestion tapped while the next keyword lookup is under way searches the suggestion shown. */
	@Test
	public void suggestionTappedWhileTheNextLookupRuns() throws Exception {
		SearchActivity search = openSearch();
		TextView field = (TextView) search.findViewById(R.id.search_text);
		ListView hints = (ListView) search.findViewById(R.id.list_text_result);
		field.setText("生日");
		waitFor("suggestions", () -> hints.getVisibility() == View.VISIBLE);
		String shown = texts(hints).get(0);
		// Lookups run at once from here; their answers wait for the main looper, as a slow one would.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The lookup for the new text runs at once, but its empty answer waits on the main looper,
		// so the list still shows the 生日 suggestions when the tap lands.
		field.setText("没有这种语音");
		hints.performItemClick(hints.getChildAt(0), 0, 0);
		waitFor("results", () -> visible(search, R.id.pull_refresh_view));
		assertEquals(titles(query("CommentListSelete", shown), 15), titles((ListView) search.findViewById(R.id.result_list)));
	}

	/** J4: pull up after a lookup with no suggestions loads the next page; offline it ends and leaves that page for later. */
	@Test
	public void searchLoadsMoreAfterALookupAndWhenBackOnline() throws Exception {
		SearchActivity search = openSearch();
		ListView results = (ListView) search.findViewById(R.id.result_list);
		// The label's text is the tag the search uses.
		String tag = text(search, R.id.eGao);
		search.findViewById(R.id.eGao).performClick();
		waitFor("tag results", () -> visible(search, R.id.pull_refresh_view));
		JSONArray tagged = query("CommentSceneDesc", tag);
		assertEquals(15, results.getCount());
		// From here lookups run on the test thread, so the lookup for the new text has finished
		// before idle(0) delivers its answer.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((TextView) search.findViewById(R.id.search_text)).setText("没有这种语音");
		idle(0);
		// A lookup with no suggestions leaves the results panel showing.
		assertTrue(visible(search, R.id.pull_refresh_view));

		// Offline, a pull up ends at once: the footer's progress is hidden and no page is added.
		connected(false);
		pull(results, -1);
		assertFalse(visible(search, R.id.pull_to_load_progress));
		connected(true);
		// Back online, the pull up loads the page that was skipped, giving 30 rows; the inline
		// executor makes the load finish during the gesture.
		pull(results, -1);
		assertEquals(titles(tagged, 30), titles(results));
	}

	/** J28: back on 原创 returns to 分类; on 分类 backs 2.5 s apart only warn, two within 2 s leave the app. */
	@Test
	public void backAndExit() throws Exception {
		// A logged-in user is needed, so that 原创 opens the record page instead of the login
		// screen.
		loginNewUser();
		MainActivity main = start();
		main.findViewById(R.id.rb_yuanchuang).performClick();
		idle(0);
		Fragment original = main.getSupportFragmentManager().findFragmentByTag("yuanchuang");
		assertTrue(original.isVisible());
		// The first click opens the recording controls and the second starts recording; back is
		// then refused with a toast and the page stays.
		original.getView().findViewById(R.id.original_btn_add_record).performClick();
		original.getView().findViewById(R.id.add_record_bottom_rl_record).performClick();
		main.onBackPressed();
		assertEquals("请先停止录制，再操作", ShadowToast.getTextOfLatestToast());
		assertTrue(original.isVisible());
		// A second click stops the recording, so the next back is allowed.
		original.getView().findViewById(R.id.add_record_bottom_rl_record).performClick();
		main.onBackPressed();
		idle(0);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_fenlei)).isChecked());
		assertFalse(original.isAdded());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("fenlei").isVisible());
		// The toasts shown so far, so that the exit warnings can be counted.
		int toasts = ShadowToast.shownToastCount();

		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second back comes 2.5 s after the first, outside the 2 s window, so it counts as a
		// first press again and gives a second warning.
		idle(2500);
		main.onBackPressed();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// 1.5 s after the last warning, the next back falls inside the window and leaves the app.
		idle(1500);
		SecurityManager before = System.getSecurityManager();
		int[] status = {-1};
		// checkPermission allows everything, so installing and removing the manager still work.
		// checkExit records the status and throws, so System.exit does not end the test's JVM; the
		// old manager is put back in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			main.onBackPressed();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		// The app asked to exit with status 0, finished the screen and started the home screen.
		assertEquals(0, status[0]);
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** From the launcher's search button, once the hot tags have come. */
	private static SearchActivity openSearch() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.btn_left).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		String tag = JSON.parseObject(http(API + "Api_Service/SearchTags?page=1&iis=15", null)).getJSONArray("DataList")
				.getJSONObject(0).getString("tag");
		// The tag labels fill in the background; this waits for the first one to show the server's
		// first tag.
		waitFor("hot tags", () -> text(search, R.id.eGao).equals(tag));
		return search;
	}

	private static MainActivity start() {
		MainActivity main = launch().get();
		// The 分类 page adds its title strip only after it is built, so the wait ensures the pager
		// exists.
		waitFor("the 分类 page", () -> main.findViewById(R.id.llt_title) != null);
		return main;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertDetail(OrderActivity detail, JSONObject row) {
		// The detail screen gets the row's commentId as an intent extra, and its title loads in
		// the background.
		assertEquals(row.getString("commentId"), detail.getIntent().getStringExtra("commentId"));
		waitFor("the detail", () -> text(detail, R.id.order_tv_title).equals(row.getString("title")));
	}

	private static JSONArray query(String command, String word) throws Exception {
		// The word is URL-encoded, and up to 100 rows come back on one page.
		return JSON.parseObject(http(API + "Api_Service/" + command + "?TStr=" + enc(word) + "&page=1&iis=100", null))
				.getJSONArray("DataList");
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static List<String> titles(JSONArray rows, int max) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < Math.min(max, rows.size()); i++) out.add(rows.getJSONObject(i).getString("title"));
		return out;
	}

	/** Titles of every row the list's adapter holds. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built with getView and no view to reuse, so rows that are off screen count
			// as well.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
		return out;
	}

	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
		return out;
	}

	/** Whether the list's pull view still shows its header or footer as loading. */
	private static boolean refreshing(ListView list) {
		// The progress view belongs to the pull view that wraps the list, so it is looked up in
		// the list's parent.
		return ((ViewGroup) list.getParent()).findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP come 50 ms apart at the same point, short enough to count as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** A horizontal drag across the given share of the view's width (negative: to the left). */
	private static void swipe(View v, float share) {
		// A drag to the left starts at 80% of the width, a drag to the right at 20%. With width
		// 480 and share -0.6, it runs from 384 to 96.
		float y = v.getHeight() / 2f, x0 = v.getWidth() * (share < 0 ? 0.8f : 0.2f), dx = v.getWidth() * share;
		gesture(v, x0, y, x0 + dx, y);
	}

	/**
	 * Drags the list's pull view: direction 1 pulls down at the top, -1 first scrolls the list to its end and then
	 * pulls up there.
	 */
	private static void pull(ListView list, int direction) {
		// The list's parent is the pull view that takes the gesture.
		View pullView = (View) list.getParent();
		float x = pullView.getWidth() / 2f, mid = pullView.getHeight() / 2f;
		list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		idle(0);
		// Direction 1 drags from 200 px above the middle to 200 px below it, a pull down; -1 runs
		// the other way.
		gesture(pullView, x, mid - 200 * direction, x, mid + 200 * direction);
	}

	private static void gesture(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves 10 ms apart, with UP at 110 ms, so the view sees a steady drag and not a jump.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(0);
	}
}
