/*
 * Checks TabSwipPager.setFragmentList: a null list, null titles, an empty list and mismatched
 * counts each return false and add no views to the layout, while two fragments with two titles
 * return true and add two children. The pager is hosted in a bare FragmentActivity, with a
 * LinearLayout not attached to any window as the layout it fills.
 */
package com.valvotra.benteacher.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HomeFragment1 closes its screen when the tabs refuse their fragments and titles. */
@RunWith(RobolectricTestRunner.class)
public class TabSwipPagerTest {

	@Test
	public void refusesMissingOrMismatchedListsAndAddsNothing() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		TabSwipPager tabs = new TabSwipPager(activity, activity.getSupportFragmentManager(), layout);
		ArrayList<Fragment> two = new ArrayList<Fragment>(Arrays.asList(new Fragment(), new Fragment()));

		assertFalse(tabs.setFragmentList(null, new String[] { "a" }));
		assertFalse(tabs.setFragmentList(two, null));
		// Equal counts of zero are still refused, so a list must be non-empty as well as matching.
		assertFalse(tabs.setFragmentList(new ArrayList<Fragment>(), new String[0]));
		assertFalse(tabs.setFragmentList(two, new String[] { "a", "b", "c" }));
		// Checked after all four refusals, so none of them left a partial set of views behind.
		assertEquals(0, layout.getChildCount());

		assertTrue(tabs.setFragmentList(two, new String[] { "a", "b" }));
		assertEquals(2, layout.getChildCount());
	}
}
