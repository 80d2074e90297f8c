/*
 * Handles the floating ad view's messages on the looper of the thread that created it. Message
 * 10001 rotates to the next ad only while the view is visible. Message 10002 shows a downloaded
 * bitmap and ignores a null one.
 */
package com.peltatra.framework.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class FloatImageHandler extends Handler {
	final FloatImageView view;

	FloatImageHandler(FloatImageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10001) {
			if (view.getVisibility() == View.VISIBLE) {
				view.showNextAd();
			}
		} 
		if (msg.what == 10002) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				view.setImageBitmap(bitmap, true);
			}
		}
	}

}
