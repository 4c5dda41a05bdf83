/*
 * Checks the launch flow: SplashToActivity, built from a launcher intent, starts LoginActivity
 * only after about three seconds of main-looper time, and only while the splash is still in use.
 * The first test also draws the login screen's decor view into target/screens/login.png with save,
 * which needs native graphics mode to render real pixels. The second test covers a splash sent to
 * the background and brought back, which still opens login once, and one left with back and
 * destroyed, which opens nothing.
 */
package com.valvotra.benteacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity as the manifest names it shows its splash, then the
 * login screen. Also the README's start command, which leaves target/screens/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensLoginScreen() throws Exception {
		StandIn.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.valvotra.benteacher");
		Activity splash = Robolectric.buildActivity(SplashToActivity.class, launch).setup().get();

		// 2900 ms with nothing started and then 3100 ms with login started pins the delay between
		// 2.9 and 3.1 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
		// After setup the decor view has been laid out, so it has the width and height the bitmap
		// needs.
		save(login.getWindow().getDecorView(), new File(StandIn.screenshotDir(), "login.png"));
	}

	@Test
	public void splashLeftOrShownAgainOpensLoginOnceOrNot() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashToActivity> again = Robolectric.buildActivity(SplashToActivity.class, launch).setup();
		again.pause().stop().restart().resume(); // home, then back to the app (restart() starts it)
		ActivityController<SplashToActivity> left = Robolectric.buildActivity(SplashToActivity.class, launch).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// 3100 ms is past the delay for both splashes, so any pending start would have fired by
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(LoginActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(again.get()).getNextStartedActivity()); // once
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	static void save(View root, File file) throws Exception {
		// The bitmap matches the view's size; createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
