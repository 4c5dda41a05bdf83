// Stand-in for the classic pull-to-refresh frame of the outside library
// com.chanven.commonpulltorefresh (PtrClassicFrameLayout): the PtrFrameLayout the layouts name.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
