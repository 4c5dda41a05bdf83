package com.valvotra.benteacher.util;

import android.content.Context;

/**
 * 开关类设置，存在"config"里
 */
public class PrefUtils {

	private static final String NAME = "config";

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
