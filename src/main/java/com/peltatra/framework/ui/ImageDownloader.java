/*
 * Runnable used by AsyncImageView. It marks the URL's "net-" key in the application's shared
 * downloadingUrls map and streams the image into the net image directory under that key. It then
 * decodes the file and sends the given message with an ImageResult holding the bitmap and URL. The
 * message is sent from the finally block and the mark is removed after it, so the handler gets a
 * reply in every case. obj stays null when the download throws. Unlike FloatImageDownloader, it
 * leaves the caching to the handler.
 */
package com.peltatra.framework.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.peltatra.framework.GameApplication;
import com.peltatra.framework.Logger;
import com.peltatra.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloader implements Runnable {
	final AsyncImageView view;
	private Message message;
	private String url;

	public ImageDownloader(AsyncImageView view, Message message, String url) {
		this.view = view;
		this.message = message;
		this.url = url;
	}

	public void run() {
		HttpURLConnection urlConnection = null;
		FileOutputStream fos = null;
		try {
			GameApplication.downloadingUrls.put("net-"+this.url.hashCode(),true);
			Logger.log("fetch icon from:"+this.url);
			URL url = new URL(this.url);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream urlInputStream = urlConnection.getInputStream();
			fos = new FileOutputStream(
					GameApplication.netImageDir + File.separator+"net-" + this.url.hashCode());
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count=urlInputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			urlInputStream.close();
			Bitmap bitmap = null;
			try {
				bitmap=BitmapFactory.decodeFile(GameApplication.netImageDir
						+ File.separator +"net-"+ this.url.hashCode());
				ImageResult ir = new ImageResult(view);
				ir.bitmap = bitmap;
				ir.url = this.url;
				this.message.obj = ir;
			} catch (Exception e) {

			}
		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			NetworkUtil.closeQuietly(fos);
			this.message.getTarget().sendMessage(this.message);
			GameApplication.downloadingUrls.remove("net-" + this.url.hashCode());
		}
	}
}
