/*
 * Stand-in for the push-ad SDK's service (not the real SDK); it does nothing.
 */
package com.pushad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
