/*
 * Builds MainActivity for the signed-in seed user and checks that each bottom bar swaps the
 * fragment in fg_container and colours only that bar's two labels, that back shows the exit hint,
 * and that the "renzheng" extra picks the starting tab. signedIn is also used by other test
 * classes to reach a ready main screen, and assertTab is the single check of fragment plus label
 * colours.
 */
package com.valvotra.benteacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.fragment.DingDanFragment1;
import com.valvotra.benteacher.fragment.HomeFragment1;
import com.valvotra.benteacher.fragment.MineFragment;
import com.valvotra.benteacher.fragment.XiaoxiFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's four tabs and the back hint. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The seed user signed in, then MainActivity as LoginActivity.startIndex starts it. */
	public static MainActivity signedIn(String renzheng) throws Exception {
		// Logs in through the server and writes the user and login flag as LoginActivity would, so
		// MainActivity finds a signed-in session.
		StandIn.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("renzheng", renzheng);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void tabsShowTheirFragmentsAndBackWarnsOnce() throws Exception {
		MainActivity main = signedIn("renzheng");
		assertTab(main, 0, HomeFragment1.class);
		// Bars are tapped starting from the second one, so for step i the expected index is (i +
		// 1) % 4: i=0 gives 1, up to i=3 giving 0, the home tab again.
		int[] bars = { R.id.vg_invest, R.id.vg_xiaoxi, R.id.vg_mine, R.id.vg_home };
		Class<?>[] shown = { DingDanFragment1.class, XiaoxiFragment.class, MineFragment.class, HomeFragment1.class };
		for (int i = 0; i < bars.length; i++) {
			main.findViewById(bars[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTab(main, (i + 1) % 4, shown[i]);
		}

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// a second back within 2 s would leave the app (System.exit); let the 2 s pass
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		// "renzheng2" opens directly on index 3, the Mine tab, which WebActivity's back button
		// relies on.
		assertTab(signedIn("renzheng2"), 3, MineFragment.class);
	}

	static void assertTab(MainActivity main, int index, Class<?> fragment) {
		// The fragment currently in fg_container; a wrong class means the tap swapped in the wrong
		// fragment.
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fg_container);
		assertEquals(fragment, shown.getClass());
		int[] bars = { R.id.vg_home, R.id.vg_invest, R.id.vg_xiaoxi, R.id.vg_mine };
		for (int i = 0; i < bars.length; i++) {
			// The selected bar's two TextViews use black_lb and every other bar uses
			// topic_content, so a stale highlight on any bar fails.
			int colour = main.getResources().getColor(i == index ? R.color.black_lb : R.color.topic_content);
			ViewGroup bar = (ViewGroup) main.findViewById(bars[i]);
			assertEquals(colour, ((TextView) bar.getChildAt(0)).getCurrentTextColor());
			assertEquals(colour, ((TextView) bar.getChildAt(1)).getCurrentTextColor());
		}
	}
}
