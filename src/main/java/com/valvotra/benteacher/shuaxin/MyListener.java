package com.valvotra.benteacher.shuaxin;

/**
 * 下拉刷新的监听：页面没有要重新加载的内容，刷新随即结束
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish();
	}
}
