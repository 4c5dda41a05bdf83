/*
 * Opens WebActivity with a url and the "renzheng2" extra, checks the url reached its WebView, then
 * taps the top bar's back and builds the MainActivity it starts to confirm the Mine fragment sits
 * in fg_container.
 */
package com.valvotra.benteacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * WebActivity as MineFragment's 认证信息 starts it: it loads the url, and its top bar's back lands
 * on MainActivity's Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {

	@Test
	public void backWithRenzheng2LandsOnMineTab() throws Exception {
		StandIn.start();
		String url = MyApplication.APP_URL + "mself/renzheng";
		Intent start = new Intent().putExtra("url", url).putExtra("renzheng", "renzheng2");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, start).setup().get();
		// The shadow WebView records the url passed to loadUrl without fetching it, so this checks
		// what the activity asked for.
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());

		web.findViewById(R.id.rl_back).performClick();
		assertTrue(web.isFinishing());
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The started intent is built into a real MainActivity so the tab it carries can be
		// checked; MainActivityTest shows "renzheng2" opens on the Mine tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fg_container) instanceof MineFragment);
	}
}
