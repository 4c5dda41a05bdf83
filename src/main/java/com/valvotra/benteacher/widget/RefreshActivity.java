/*
 * Base activity that connects a SwipeRefreshLayout to the subclass's onLoadRefresh hook and clears
 * the spinner on a fixed timer.
 */
package com.valvotra.benteacher.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;

public abstract class RefreshActivity extends Activity implements
		OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onRefresh() {
		onLoadRefresh();
		// Swiping stays disabled for 1500 ms, after which the spinner is cleared and swiping
		// re-enabled, whether or not loading has finished.
		refreshLayout.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);

			}
		}, 1500);
	}

	/**
	 * rootView must itself be the SwipeRefreshLayout; any other view fails the cast silently and
	 * no listener is registered.
	 */
	protected void initRefreshSetting(View rootView) {
		try {
			refreshLayout = (SwipeRefreshLayout) rootView;
			refreshLayout.setColorSchemeColors(Color.GRAY, Color.CYAN,
					Color.GREEN, Color.BLUE);
			refreshLayout.setOnRefreshListener(this);
		} catch (Exception e) {
		}
	}

	protected abstract void onLoadRefresh();

}
