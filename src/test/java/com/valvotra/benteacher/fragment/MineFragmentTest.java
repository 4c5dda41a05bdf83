/*
 * Checks MainActivity's Mine and Messages tabs for a signed-in user. mineTab builds a fresh
 * activity with the renzheng2 extra. click returns whatever activity the tap started, or null. tap
 * presses a button in the latest dialog. The profile is checked online, after sign-out, and
 * offline from stored values. Each is_rz value is then fed through onSummaryResponse to check
 * where the certification link goes and whether the shop opens or a toast explains why not.
 */
package com.valvotra.benteacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.activity.LoginActivity;
import com.valvotra.benteacher.activity.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine and Messages tabs of MainActivity, signed in as the seed user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

	/** Signed in as LoginActivity leaves it, with the userid and secret of the stand-in's login. */
	static MainActivity mineTab() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("renzheng", "renzheng2")).setup().get();
	}

	/**
	 * The view must be a TextView, or the cast throws.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static void tap(String button) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the latest dialog's whole decor view for views showing that text, and clicks
		// the last match.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}

	@Test
	public void mineTabShowsProfileOpensPagesAndSignsOut() throws Exception {
		// Glide outlives a test; a load of this avatar an earlier test left unfinished would hold this one
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		StandIn.signIn();
		final MainActivity main = mineTab();
		final ImageView avatar = (ImageView) main.findViewById(R.id.iv_touxiang);
		// Glide fades from the placeholder to the downloaded avatar
		StandIn.await(() -> "王师傅".equals(text(main, R.id.name)) && avatar.getDrawable() instanceof TransitionDrawable);
		assertEquals("13800138000", text(main, R.id.shoujihao));
		// The nickname is also saved under the "app" store, which is what the offline check later
		// reads.
		assertEquals("王师傅", MyApplication.store("app").getString("nickname"));
		// the seed user's is_rz is 3
		assertEquals(MyApplication.APP_URL + "mself/renzheng", click(main, R.id.renzhengxinxi).getStringExtra("url"));
		assertEquals(MyApplication.APP_URL + "mself/shop", click(main, R.id.wodedianpu).getStringExtra("url"));

		// Sign-out first only asks in a dialog and starts no activity.
		assertNull(click(main, R.id.btn_tuichu));
		tap("取消");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(main, R.id.btn_tuichu);
		tap("确定");
		// After 确定 the stored login becomes "2", LoginActivity starts and MainActivity finishes.
		assertEquals("2", MyApplication.store("app").getString("login"));
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// LoginActivity, built from that intent, stays put and starts nothing further.
		assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class, login).setup().get()).getNextStartedActivity());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Made with no network, so name and phone come from the stored values.
		MainActivity offline = mineTab();
		assertEquals("王师傅", text(offline, R.id.name));
		assertEquals("13800138000", text(offline, R.id.shoujihao));
		// no summary offline, so no is_rz: the pages open and let the server tell
		assertEquals(MyApplication.APP_URL + "mself/renzheng", click(offline, R.id.renzhengxinxi).getStringExtra("url"));
		assertEquals(MyApplication.APP_URL + "mself/shop", click(offline, R.id.wodedianpu).getStringExtra("url"));
	}

	@Test
	public void isRzBranches() throws Exception {
		StandIn.signIn();
		MainActivity main = mineTab();
		MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.fg_container);
		// Indexed by is_rz from 0 to 4. A null hint means the shop page opens and no toast is
		// shown.
		String[] hints = { "您还未入驻，请先去入驻", "您还未认证，请先去认证", "认证处于审核中", null, "认证失败，请重新认证" };
		for (int rz = 0; rz < hints.length; rz++) {
			mine.onSummaryResponse(new JSONObject("{result:true,data:{mobile:'13800138000',headimg:'img/head.png',nickname:'王师傅',is_rz:'" + rz + "'}}"));
			Intent web = click(main, R.id.renzhengxinxi);
			// Only is_rz 0 leads to user/ruzhu, and every value passes the renzheng extra through.
			assertEquals(MyApplication.APP_URL + (rz == 0 ? "user/ruzhu" : "mself/renzheng"), web.getStringExtra("url"));
			assertEquals("renzheng2", web.getStringExtra("renzheng"));
			ShadowToast.reset();
			// The shop opens exactly when there is no hint. The toast text must then equal the
			// hint, which is null after reset when nothing was shown.
			assertEquals(hints[rz] == null, click(main, R.id.wodedianpu) != null);
			assertEquals(hints[rz], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void messagesTabShowsMessageCenter() throws Exception {
		StandIn.signIn();
		MainActivity main = mineTab();
		main.findViewById(R.id.vg_xiaoxi).performClick();
		StandIn.await(() -> true);
		assertEquals("消息中心", text(main, R.id.title));
	}
}
