/*
 * Checks CacheImageView's setImageRe. It must show the placeholder at once, then the downloaded
 * image in its place, and many loading views must share at most three new threads. Image widths
 * tell the placeholder (48 px) from banner1 (96 px).
 */
package com.valvotra.benteacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.StandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheImageViewTest {

	@Test
	public void showsPlaceholderThenDownloadedImage() throws Exception {
		StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is made in code with no attributes, so nothing but setImageRe sets its image.
		CacheImageView view = new CacheImageView(activity, null);
		String url = MyApplication.APP_URL + "img/banner1.png";
		// not on disk from an earlier run
		new File(Environment.getDataDirectory(), "data/" + activity.getPackageName() + "/cacheImages/banner1.png").delete();
		view.setTag(url);
		view.setImageRe(url);
		// headimg is 48 pixels wide, banner1 96
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The view switches to the 96-pixel banner once the download finishes.
		StandIn.await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 96);
	}

	@Test
	public void manyViewsLoadingShareThreeDownloadThreads() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Counts live threads before the loads. Ten views loading missing images may add at most
		// three.
		int before = Thread.activeCount();
		for (int i = 0; i < 10; i++)
			new CacheImageView(activity, null).setImageRe(MyApplication.APP_URL + "img/none" + i + ".png");
		assertTrue(Thread.activeCount() - before <= 3);
	}
}
