/*
 * Checks RefreshActivity's pull to refresh on a minimal subclass whose root is a
 * SwipeRefreshLayout around a ScrollView. realViews and pull are shared with other tests.
 * realViews makes frames and view animations run so a spinner's animation can end. pull sends a
 * scripted finger drag. After a pull, looper time is stepped to see onLoadRefresh called once, the
 * layout disabled while refreshing, and both restored later.
 */
package com.valvotra.benteacher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshActivityTest {

	/**
	 * Counts onLoadRefresh calls in refreshes and keeps the layout in root for the checks.
	 */
	public static class Pulled extends RefreshActivity {
		SwipeRefreshLayout root;
		int refreshes;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			root = new SwipeRefreshLayout(this);
			root.addView(new ScrollView(this));
			setContentView(root);
			// Called after setContentView, with the same layout that holds the scrollable child.
			initRefreshSetting(root);
		}

		@Override
		protected void onLoadRefresh() {
			refreshes++;
		}
	}

	/**
	 * Frames drawn and view animations run as on a device (set before the activity is made), so
	 * a pull's spinner animation ends and calls its listener. Robolectric keeps it between tests.
	 */
	public static void realViews(boolean on) {
		ShadowView.setUseRealViewAnimations(on);
		ShadowView.setUseRealDrawTraversals(on);
	}

	/** A finger's pull down on the view. */
	public static void pull(View view) {
		// All four events share t as their down time and are 50 ms apart.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at y 50, a move to 100 and then to 400, and up at 400: a 350-pixel drag at x 100.
		float[] ys = { 50, 100, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@After
	public void realViewsOff() {
		realViews(false);
	}

	@Test
	public void pullCallsOnLoadRefresh() {
		realViews(true);
		Pulled activity = Robolectric.buildActivity(Pulled.class).setup().get();
		pull(activity.root);
		// 500 ms lets the spinner animation end and call its listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, activity.refreshes);
		assertTrue(activity.root.isRefreshing());
		// The layout stays disabled while the refresh runs.
		assertFalse(activity.root.isEnabled());
		// By 2 s after the pull the layout is enabled again and the spinner has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(activity.root.isEnabled());
		assertFalse(activity.root.isRefreshing());
	}
}
