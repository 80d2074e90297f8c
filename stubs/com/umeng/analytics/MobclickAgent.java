/*
 * Stand-in for the analytics and online-parameters service's client (not the real SDK).
 * Online parameters are kept in the app's SharedPreferences named "online_config": the key is the
 * parameter's name (such as base_params), the value its {key=value} text. Whoever runs the app
 * writes them, as the service's console would. Analytics calls are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	public static final String PREFS = "online_config";
	private static final String TAG = "MobclickAgent";

	public static String getConfigParams(Context context, String name) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, "");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void setSessionContinueMillis(long millis) {
		Log.d(TAG, "setSessionContinueMillis " + millis);
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void setAutoLocation(boolean autoLocation) {
		Log.d(TAG, "setAutoLocation " + autoLocation);
	}

	public static void onEvent(Context context, String event, Map values) {
		Log.i(TAG, "onEvent " + event + " " + values);
	}
}
