// Stand-in for the push service's client of the outside library cn.jpush.android.api
// (JPushInterface): no pushes arrive; the device's registration id is made once and kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	/** Intent extra of a notification: its JSON payload, e.g. {"url": "..."}. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
