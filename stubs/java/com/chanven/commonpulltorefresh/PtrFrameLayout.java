// Stand-in for the pull-to-refresh frame of the outside library com.chanven.commonpulltorefresh
// (PtrFrameLayout): pulling its content down past a threshold, or autoRefresh, calls the
// handler's onRefreshBegin; a RecyclerView content scrolled to its last item calls loadMore.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

	public interface LoadMoreHandler {
		void loadMore();
	}

	private PtrDefaultHandler ptrHandler;
	private LoadMoreHandler loadMoreHandler;
	private boolean loadMoreEnable, loadingMore, refreshing;
	private float downY;
	private int offset;
	private int touchSlop;
	private int threshold;
	private View content;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The refresh threshold is a fixed 60 dp here, and no header view is drawn, because only
		// the content moves; the library works out the threshold from the header's height.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		if (content instanceof RecyclerView) {
			((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView view, int dx, int dy) {
					if (dy > 0 && view.getChildCount() > 0) {
						View last = view.getChildAt(view.getChildCount() - 1);
						if (view.getChildAdapterPosition(last) == view.getAdapter().getItemCount() - 1) {
							loadMore();
						}
					}
				}
			});
		}
	}

	public void setPtrHandler(PtrDefaultHandler ptrHandler) {
		this.ptrHandler = ptrHandler;
	}

	public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
		this.loadMoreHandler = loadMoreHandler;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	/** hasMore false: no more data, so the end of the list stops asking for more. */
	public void loadMoreComplete(boolean hasMore) {
		loadingMore = false;
		loadMoreEnable = hasMore;
	}

	/**
	 * atOnce is ignored here, and the handler runs at once either way; in the library it chooses
	 * whether the refresh starts at once or only after the header has scrolled into place.
	 */
	public void autoRefresh(boolean atOnce) {
		beginRefresh();
	}

	public void refreshComplete() {
		refreshing = false;
		moveTo(0);
	}

	private void beginRefresh() {
		refreshing = true;
		moveTo(threshold);
		if (ptrHandler != null) {
			ptrHandler.onRefreshBegin(this);
		}
	}

	private void loadMore() {
		if (loadMoreEnable && !loadingMore && !refreshing && loadMoreHandler != null) {
			loadingMore = true;
			loadMoreHandler.loadMore();
		}
	}

	private void moveTo(int offset) {
		this.offset = offset;
		if (content != null) {
			content.setTranslationY(offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return !refreshing && ev.getY() - downY > touchSlop
					&& content != null && !content.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				moveTo((int) Math.max(0, (ev.getY() - downY) / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				if (offset >= threshold) {
					beginRefresh();
				} else {
					moveTo(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
