/*
 * Stand-in for the update-check service's client (not the real SDK): it logs the calls and never
 * offers an update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void update(Context context, long interval) {
		Log.d(TAG, "update check every " + interval + " ms: no update");
	}
}
