/*
 * Renders the app's start screen to a PNG. It asks the package manager for the MAIN/LAUNCHER
 * activity of the app's own package, builds that activity with Robolectric, and lets the main
 * looper run for a set wall-clock time so that background loads can post their results. It then
 * draws the window's decor view into a bitmap.
 */
package com.ixmevel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens the launcher activity that the manifest names, lets it load from the
 * server replacement, and writes what it shows to target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity that matches is taken as the launcher.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch.setClassName(launcher.activityInfo.packageName,
				launcher.activityInfo.name)).setup().get();
		// The wait length is the system property start.seconds, 5 by default. waitFor idles the
		// looper on every poll until the wall clock passes the end.
		long until = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
		waitFor("the start screen to load", () -> System.currentTimeMillis() > until);

		View root = activity.getWindow().getDecorView();
		// Both sides come from the laid-out decor view, so the image matches the screen that
		// setup() measured.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png.getAbsolutePath());
	}
}
