/*
 * ImageView that shows an image by URL. A bitmap cached under "net-" plus the URL's hash appears
 * at once. Otherwise an ImageDownloader thread fetches the image and an AsyncImageHandler posts
 * the result back on the view's handler. The url field records whose bitmap is on screen, so
 * asking again for the same URL does nothing.
 */
package com.peltatra.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peltatra.framework.GameApplication;
import com.peltatra.framework.moreexchange.cache.BitmapCache;

public class AsyncImageView extends ImageView {

	private String url = null;
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Clearing the URL means a later setImageUrl with the previous URL loads the image again
		// instead of returning early.
		url = null;
		super.setImageBitmap(bitmap);
	}
	public void setImageBitmap(Bitmap bitmap,String url) {
		this.url = url;
		super.setImageBitmap(bitmap);
	}

	public void setImageUrl(Context context, String url) {
		// The tag holds the URL asked for last, so a late download for an earlier one is not shown.
		setTag(url);
		//try to fetch from url
		if (this.url != null && this.url.equals(url)) {
			return;
		}
		if (url != null) {
			Bitmap bitmap = BitmapCache.get("net-"+url.hashCode());
			if (bitmap != null) {
				setImageBitmap(bitmap, url);
			}else {
				// While a download for this key is already running, none is started, and only the
				// view that started that download receives its result.
				if (!GameApplication.downloadingUrls.containsKey("net-" + url.hashCode())) {
					Message message = new AsyncImageHandler(this).obtainMessage();
					new Thread(new ImageDownloader(this, message, url)).start();
				}
			}

		}
	}
}
