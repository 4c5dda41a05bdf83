/*
 * Text view that applies the shared static typeface before every draw, so all instances render
 * with whatever typeface was last assigned.
 */
package com.valvotra.benteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {

	public static Typeface typeface = null;

	public IconTextView(Context context) {
		super(context, null);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Setting the typeface here means a typeface assigned after the view was created still takes
	 * effect on the next redraw.
	 */
	@Override
	public void draw(Canvas canvas) {
		setTypeface(typeface);
		super.draw(canvas);
	}

}
