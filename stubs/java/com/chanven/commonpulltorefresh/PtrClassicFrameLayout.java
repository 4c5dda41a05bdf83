// Stand-in for the classic pull-to-refresh frame of the outside library
// com.chanven.commonpulltorefresh (PtrClassicFrameLayout): a PtrFrameLayout with a text header
// above its content that tells the pull's state.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	private TextView header;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, threshold));
	}

	@Override
	protected void onPtrState(int offset, int state) {
		header.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
		header.setTranslationY(offset - threshold);
		header.setText(state == RELEASE ? "释放刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
	}
}
