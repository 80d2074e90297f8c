/*
 * Stand-in for the push-ad SDK's opt-in screen (not the real SDK); it shows nothing.
 */
package com.pushad.sdk;

import android.app.Activity;

public class OptinActivity extends Activity {
}
