/*
 * Carries a downloaded bitmap and its URL from ImageDownloader to AsyncImageHandler.
 */
package com.peltatra.framework.ui;

import android.graphics.Bitmap;

class ImageResult {
	Bitmap bitmap;
	String url;
	final AsyncImageView view;
	ImageResult(AsyncImageView view) {
		this.view = view;
	}
}
