package com.peltatra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Activity base that gives subclasses the application and themselves as a context.
 */
public class BaseActivity extends Activity {
	protected GameApplication app;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GameApplication) getApplication();
		mContext = this;
	}
}
