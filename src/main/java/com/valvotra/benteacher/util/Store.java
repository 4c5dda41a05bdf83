package com.valvotra.benteacher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称打开的SharedPreferences，按键读写字符串；put之后commit才保存
 */
public class Store {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private Store(SharedPreferences preferences) {
		this.preferences = preferences;
		this.editor = preferences.edit();
	}

	public static Store init(Context context, String name, int mode) {
		return new Store(context.getSharedPreferences(name, mode));
	}

	/**
	 * null when the key was never saved.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void put(String key, String value) {
		editor.putString(key, value);
	}

	public void commit() {
		editor.commit();
	}
}
