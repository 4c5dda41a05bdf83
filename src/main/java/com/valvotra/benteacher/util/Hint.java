package com.valvotra.benteacher.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Hint {

	public static void Short(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
