/*
 * Keeps decoded bitmaps in one shared LruCache as soft references keyed by file name. A miss, or a
 * reference the collector has cleared, falls back to decoding the file of that name in the
 * application's net image directory. A successful decode is cached again through put. Access to
 * the map is synchronized on the cache itself.
 */
package com.peltatra.framework.moreexchange.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltatra.framework.GameApplication;
import com.peltatra.framework.Logger;

import java.io.File;
import java.lang.ref.SoftReference;

public class BitmapCache {
	@SuppressWarnings("rawtypes")
	private static LruCache cache = new LruCache(60);

	public static Bitmap get(String key) {
		Bitmap bitmap = null;
		synchronized (cache) {

			SoftReference ref = (SoftReference) cache.get(key);
			if (ref != null) {
				bitmap = (Bitmap) ref.get();
				if (bitmap != null) {
					Logger.log("bitmap from cache");
				}
			} 
		}
		if (bitmap == null) {
			bitmap = loadFromFile(key);
			Logger.log("bitmap from local file");
		}
		return bitmap;
	}
	
	public static void put(String key, Bitmap bmp) {
		synchronized (cache) {
			SoftReference ref = new SoftReference(bmp);
			cache.put(key, ref);
		}
	}
	
	public static Bitmap loadFromFile(String key) {
		Bitmap bitmap = null;
		try {
			// A missing or undecodable file gives null, and null is never cached, so the next get
			// reads the file again.
			bitmap = BitmapFactory.decodeFile(GameApplication.netImageDir
					+ File.separator + key);
			if (bitmap != null) {
				put(key,bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
