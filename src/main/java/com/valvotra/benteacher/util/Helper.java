package com.valvotra.benteacher.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valvotra.benteacher.R;

/**
 * 填写公共标题栏(topper)：标题、返回(rl_back)、右侧文字(icon_right)
 */
public class Helper {

	public static void blockTopper(Activity activity, String title, boolean back) {
		blockTopper(activity.getWindow().getDecorView(), title, back);
	}

	public static void blockTopper(Activity activity, String title, boolean back, String right) {
		blockTopper(activity, title, back);
		((TextView) activity.findViewById(R.id.icon_right)).setText(right);
	}

	/**
	 * Sets the title only; the back keeps the state it has.
	 */
	public static void blockTopper(View v, String title) {
		((TextView) v.findViewById(R.id.title)).setText(title);
	}

	public static void blockTopper(View v, String title, boolean back) {
		blockTopper(v, title);
		v.findViewById(R.id.rl_back).setVisibility(back ? View.VISIBLE : View.INVISIBLE);
	}
}
