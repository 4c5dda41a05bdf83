package com.valvotra.benteacher.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotra.benteacher.R;

import java.util.ArrayList;

/**
 * 选项卡：一行标题和一个左右滑动的Fragment页，放进给定的LinearLayout
 */
public class TabSwipPager {

	private Context context;
	private FragmentManager fragmentManager;
	private LinearLayout layout;
	private TextView[] titles;

	public TabSwipPager(Context context, FragmentManager fragmentManager, LinearLayout layout) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.layout = layout;
	}

	/**
	 * Fragment i gets the title tags[i]. False, and nothing added, when either is null or empty
	 * or their sizes differ.
	 */
	public boolean setFragmentList(final ArrayList<Fragment> fragments, String[] tags) {
		if (fragments == null || tags == null || fragments.size() == 0
				|| fragments.size() != tags.length) {
			return false;
		}

		final ViewPager pager = new ViewPager(context);
		// The fragment manager finds the pages' container by this id, so it must be unique.
		pager.setId(ViewCompat.generateViewId());
		pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlight(position);
			}
		});

		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		titles = new TextView[tags.length];
		for (int i = 0; i < tags.length; i++) {
			final int position = i;
			titles[i] = new TextView(context);
			titles[i].setText(tags[i]);
			titles[i].setGravity(Gravity.CENTER);
			titles[i].setPadding(0, padding, 0, padding);
			titles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			row.addView(titles[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(row);
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		highlight(0);
		return true;
	}

	private void highlight(int position) {
		for (int i = 0; i < titles.length; i++) {
			titles[i].setTextColor(context.getResources().getColor(
					i == position ? R.color.blue : R.color.black_s));
		}
	}
}
