/*
 * Base for the Robolectric tests. It makes sure the server replacement is started once per class,
 * resets the device clock and the stored user before each test, and closes every launcher screen
 * that launch() opened after each test. Tests move between screens with next(), which builds the
 * activity the previous one asked to start, and keep in step with background work through waitFor,
 * which runs the main looper until a condition holds. http talks to the server replacement
 * directly; registerUser and loginNewUser use it to set up accounts without the app's screens.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.ixmevel.ui.activity.MainActivity;
import com.ixmevel.util.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server replacement, doing the host's part between screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The starting number comes from the clock, and newPhone adds one to it on every call, so
	 * phones within a run never repeat.
	 */
	private static int phoneSeq = (int) (System.nanoTime() % 1000000);

	@BeforeClass
	public static void startServer() {
		StubServer.ensureStarted();
	}

	@Before
	public void resetDevice() {
		// Robolectric's clock starts in 1970; the app reads today's date (festival line, sign-up key).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Every test starts with no user stored, that is, logged out.
		new UserInfoManager(RuntimeEnvironment.getApplication()).deleteUserInfo();
	}

	/** Launcher screens the test started: each is closed after it, so their minute timers stop with it. */
	private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

	/** Starts the launcher screen, as the host would. */
	protected static ActivityController<MainActivity> launch() {
		// setup() runs the screen through create, start and resume before it is returned.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		launched.add(main);
		return main;
	}

	@After
	public void closeLaunched() {
		for (ActivityController<MainActivity> main : launched) {
			try {
				// The list is shared by every test in the class and cleared below, so each test
				// closes only the screens it started itself.
				main.pause().stop().destroy();
			} catch (RuntimeException e) {
				// the test closed it already
			}
		}
		launched.clear();
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 20 s of wall-clock time. Each poll idles the looper, so results posted from
		// background threads run between checks; it then sleeps 20 ms to give those threads time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that {@code from} started last, as the host would, and checks its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity also removes the intent it returns, so a second call returns the
		// next started intent, not the same one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A phone number no earlier test has used in this run. */
	protected static String newPhone() {
		// phoneSeq grows by one, and the modulo keeps it to 8 digits: 123456 becomes 123457,
		// giving "13900123457".
		return "139" + String.format("%08d", ++phoneSeq % 100000000);
	}

	/** Registers a user on the server the way RegActivity does and returns its id. */
	protected static String registerUser(String phone, String password) throws Exception {
		// The order matters: the code is requested first, then read from the server replacement's
		// SMS answer, then used to register.
		http("http://www.service.example:8080/RegAct/GetRegCode", "{\"Phone\":\"" + phone + "\"}");
		String code = http("http://www.service.example:8080/sms?phone=" + phone, null);
		String reg = http("http://api.service.example:7456/App_Service/RegUser?phone=" + phone + "&code=" + code
				+ "&password=" + password + "&falg=0", null);
		return new org.json.JSONObject(reg).getString("userid");
	}

	/** Registers a new user and logs it in, as LoginActivity leaves it on success. */
	protected static String loginNewUser() throws Exception {
		String userId = registerUser(newPhone(), "123456");
		// Only the id is stored, as a successful login would leave it; no login request is sent.
		new UserInfoManager(RuntimeEnvironment.getApplication()).setUserIdInSP(userId);
		return userId;
	}

	/** GET (body null) or POST to the server replacement; the answer's body. */
	protected static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For an error status, getInputStream throws an IOException, so a refused request fails
		// the test instead of returning a body.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString(StandardCharsets.UTF_8);
		}
	}

	/** Switches the device's connection off, or back on to a connected mobile network. */
	protected static void connected(boolean on) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network is how the device reports no connection at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Device data a test supplies (contacts, media): a provider that answers queries and takes no writes. */
	protected abstract static class DeviceData extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
