/*
 * Base fragment that connects a SwipeRefreshLayout to the subclass's onLoadRefresh hook and clears
 * the spinner after one second.
 */
package com.valvotra.benteacher.widget;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;

public abstract class RefreshFragment extends Fragment implements
		OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onRefresh() {
		// The timer is scheduled before onLoadRefresh runs, so the 1000 ms delay counts from the
		// start of the refresh, not from when loading ends.
		refreshLayout.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);
			}
		}, 1000);
		onLoadRefresh();

	}

	/**
	 * rootView must itself be the SwipeRefreshLayout; a failed cast is swallowed and leaves the
	 * listener unregistered.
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
