package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push client SDK behind JPushUtil (a push service, not served by any registry).
 * init registers this install once and keeps the registration id it was given; before init there is none.
 */
public class JPushInterface {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("RegistrationID")) {
			prefs.edit().putString("RegistrationID", UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("RegistrationID", "");
	}
}
