// Stand-in for the page dots of the outside library com.viewpagerindicator
// (CirclePageIndicator): one dot per page, the current page's dot filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

	private int count;
	private ViewPager viewPager;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Styled attributes in attrs are not read, so the dots stay white with a 4 dp radius; the
	 * library takes colours and radius from them.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(int count, ViewPager viewPager) {
		this.count = count;
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || count <= 0) {
			return;
		}
		float radius = 4 * getResources().getDisplayMetrics().density;
		float gap = radius * 3;
		float x = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2f;
		int current = viewPager.getCurrentItem() % count;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(radius / 3);
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + gap * i, y, radius, paint);
		}
	}
}
