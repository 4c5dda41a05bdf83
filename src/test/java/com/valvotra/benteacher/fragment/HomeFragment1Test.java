/*
 * Drives MainActivity's Home tab in Robolectric and checks what is drawn and which pages open.
 * Each test signs in, then waits with StandIn.await for the asynchronous loads before reading
 * views. The banner's automatic paging is timed by stepping the main looper and stamping each page
 * selection. Its dot indicator is read back from a rendered bitmap by dots. Each order list is
 * found among the activity's fragments by class and reduced row by row to a string of visible
 * parts by list and shown. Clicks are checked by assertOpens against the next started activity's
 * component and url extra.
 */
package com.valvotra.benteacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.activity.MainActivity;
import com.valvotra.benteacher.activity.MainActivityTest;
import com.valvotra.benteacher.adapter.ImagePagerAdapter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Home tab's title, banner, three task lists and 保证金 link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragment1Test {

	@Test
	public void homeTabShowsBannerAndTaskListsWithTheirStates() throws Exception {
		// The Home tab is the fragment in fg_container right after sign-in, so its view holds the
		// title, banner and tab row read below.
		MainActivity main = MainActivityTest.signedIn("renzheng");
		View home = main.getSupportFragmentManager().findFragmentById(R.id.fg_container).getView();
		assertEquals("合肥", text(home, R.id.title));

		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager_menu);
		// The banner adapter arrives asynchronously, and the indicator has nothing to draw until
		// it does.
		StandIn.await(() -> pager.getAdapter() != null);
		View dots = home.findViewById(R.id.activity_home_cpi_indicator);
		assertEquals("●○○", dots(dots));
		// it moves on by itself every 2.5 s, the dot following (frames drawn meanwhile move the
		// test clock on too, so the gap is measured between two moves)
		final long[] selectedAt = new long[3];
		// Stamps the looper clock at each selection. Positions past 2 share the last slot so the
		// array index stays in range.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedAt[Math.min(position, 2)] = SystemClock.uptimeMillis();
			}
		});
		// Up to 60 steps of 100 ms, which is 6 s of looper time. The loop stops as soon as page 2
		// is current, which two 2.5 s moves should reach.
		for (int i = 0; i < 60 && pager.getCurrentItem() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(2, pager.getCurrentItem());
		// The two stamps must be 2500 ms apart, give or take 50 ms.
		assertEquals(2500, selectedAt[2] - selectedAt[1], 50);
		assertEquals("○○●", dots(dots));
		((ImagePagerAdapter) pager.getAdapter()).getView(4, null, pager).performClick();
		assertOpens(main, MyApplication.APP_URL + "mtask/index");

		// the tab row 抢单报价, 等待雇佣, 直接雇佣: a title's tap shows its list
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.shouyeTabSwipPager);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
		// Runs the queued work so the tapped list is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// bj as each list draws it (seed: 抢单报价 bj 1, 2, 4; 等待雇佣 5, 7; 直接雇佣 3, 6)
		ListView list1 = list(main, OrderFragment.class, "立即报价", "抢单¥260", "报价结束 已结束");
		list(main, OrderFragment2.class, "等待雇佣", "雇佣其他 已结束");
		list(main, OrderFragment3.class, "商家取消 已结束", "进行中");

		// A fresh view for row 0 of the first list is clicked, which opens order 101's detail
		// page.
		list1.getAdapter().getView(0, null, list1).performClick();
		assertOpens(main, MyApplication.APP_URL + "mapp/order_detail/101");
		home.findViewById(R.id.mt).performClick();
		assertOpens(main, MyApplication.APP_URL + "mself/bailmoney");

		// Feeds an empty data array straight to the list. The hint (content) must show and the
		// swipe container must hide.
		OrderFragment3 empty = (OrderFragment3) fragment(main, OrderFragment3.class);
		empty.onPoolLoad(new JSONObject("{\"result\":true,\"data\":[]}"));
		assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, empty.getView().findViewById(R.id.swipe_container).getVisibility());
	}

	@Test
	public void offlineStartBuildsTabsAndBannerOnceOnline() throws Exception {
		StandIn.signIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is cleared before the activity is built, so the Home view is first
		// made offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("renzheng", "renzheng")).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.shouyeTabSwipPager);
		// Offline, no tab titles are added.
		assertEquals(0, tabs.getChildCount());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Switching to another tab and back to Home makes the Home view again, now with the
		// network restored.
		main.findViewById(R.id.vg_invest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.vg_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_menu);
		// Both the tab titles and the banner adapter must appear.
		StandIn.await(() -> tabs.getChildCount() > 0 && pager.getAdapter() != null);
		list(main, OrderFragment.class, "立即报价", "抢单¥260", "报价结束 已结束");
	}

	/**
	 * Returns the first attached fragment of the given class, or null when there is none.
	 */
	static Fragment fragment(MainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** The tab's list, once loaded, with each row's visible state. */
	static ListView list(MainActivity main, Class<?> type, String... states) throws Exception {
		// Waits until the adapter holds exactly as many rows as there are expected states.
		ListView list = (ListView) fragment(main, type).getView().findViewById(R.id.content_view);
		StandIn.await(() -> list.getAdapter().getCount() == states.length);
		for (int i = 0; i < states.length; i++) {
			// A null convertView makes the adapter build and bind a fresh row.
			View row = list.getAdapter().getView(i, null, list);
			// Joins the visible parts in a fixed order: yuyuefkehu's text, tv11 when the mey block
			// shows, tv10, then " 已结束" when ll_over shows. Hidden parts add nothing, and trim
			// drops any leading or trailing space.
			String state = shown(row, R.id.yuyuefkehu, R.id.yuyuefkehu) + shown(row, R.id.mey, R.id.tv11)
					+ shown(row, R.id.tv10, R.id.tv10) + (shown(row, R.id.ll_over, 0).isEmpty() ? "" : " 已结束");
			assertEquals(states[i], state.trim());
		}
		return list;
	}

	static String shown(View row, int block, int id) {
		// An id of 0 only asks whether the block shows. It yields "+" instead of text, and list
		// only tests that for emptiness.
		return row.findViewById(block).getVisibility() != View.VISIBLE ? "" : id == 0 ? "+" : text(row, id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void assertOpens(Activity activity, String url) {
		// getNextStartedActivity removes the intent it returns, so each click's intent is checked
		// once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.valvotra.benteacher.activity.WebActivity", next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
	}

	/** The indicator as drawn, read by its inked pixel columns: ● a filled dot, ○ an open one. */
	static String dots(View indicator) {
		// The indicator must already be laid out, because createBitmap rejects a zero width or
		// height.
		Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(b));
		StringBuilder s = new StringBuilder();
		// x runs one column past the width, where no pixel is read. A run of ink touching the
		// right edge is then still closed and counted.
		for (int x = 0, start = -1; x <= b.getWidth(); x++) {
			boolean ink = false;
			for (int y = 0; x < b.getWidth() && y < b.getHeight(); y++) {
				// A column is inked if any pixel in it is not fully transparent zero.
				ink |= b.getPixel(x, y) != 0;
			}
			if (ink && start < 0) {
				start = x;
			} else if (!ink && start >= 0) {
				// Samples the run's middle column at half height. For a run over columns 10 to 19,
				// with x at 20, it reads column 15. Ink there means a filled dot, and a hole means
				// an open one.
				s.append(b.getPixel((start + x) / 2, b.getHeight() / 2) != 0 ? '●' : '○');
				start = -1;
			}
		}
		return s.toString();
	}
}
