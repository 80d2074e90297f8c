/*
 * Stand-in for the push and smart-wall ad SDK that a game may bundle (not the real SDK). The
 * framework finds it by its PushService, OptinActivity and manifest keys and calls it by
 * reflection; here each call is only logged.
 */
package com.pushad.sdk;

import android.content.Context;
import android.util.Log;

public class Airpush {
	private static final String TAG = "Airpush";
	private final Context context;

	public Airpush(Context context) {
		this.context = context;
	}

	public void startSmartWallAd() {
		Log.i(TAG, "startSmartWallAd for " + context.getPackageName());
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification test=" + test + " for " + context.getPackageName());
	}
}
