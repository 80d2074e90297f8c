package com.peltatra.framework.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.peltatra.framework.moreexchange.cache.BitmapCache;

final class AsyncImageHandler extends Handler {
	final AsyncImageView view;
	
	AsyncImageHandler(AsyncImageView view) {
		this.view=view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj is null when the download failed. A decoded bitmap is cached under the same "net-"
		// key, and shown only while its URL is still the one the view asked for last.
		ImageResult ir = (ImageResult)msg.obj;
		if (ir != null) {
			Bitmap bitmap = ir.bitmap;
			if (bitmap != null) {
				if (ir.url.equals(this.view.getTag())) {
					this.view.setImageBitmap(bitmap,ir.url);
				}
				BitmapCache.put("net-"+ir.url.hashCode(), bitmap);
			}
		}

	}
}
