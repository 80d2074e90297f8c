/*
 * Checks the two caches in this package: BitmapCache, which can load a bitmap from a file under
 * netImageDir by its key, and LruCache with its eviction order.
 */
package com.peltatra.framework.moreexchange.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.peltatra.framework.Fixtures;
import com.peltatra.framework.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void bitmapCacheReloadsSavedFileAfterEntryIsGone() throws Exception {
		new File(GameApplication.netImageDir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(GameApplication.netImageDir, "net-saved"))) {
			out.write(Fixtures.png(Color.BLUE));
		}
		// The saved file is decoded on the first get; after 60 other bitmaps are put, the key must
		// still resolve, while a key with no file behind it yields null.
		assertEquals(Color.BLUE, BitmapCache.get("net-saved").getPixel(0, 0));
		for (int i = 0; i < 60; i++) {
			BitmapCache.put("other-" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}
		assertNotNull(BitmapCache.get("net-saved"));
		assertNull(BitmapCache.get("net-missing"));
	}

	@Test
	public void lruCacheEvictsLeastRecentlyUsedPastItsSize() {
		LruCache cache = new LruCache(2);
		cache.put("a", "A");
		cache.put("b", "B");
		// Reading a makes b the least recently used, so adding c to the size-2 cache evicts b, and
		// evictedValues records B.
		cache.get("a");
		cache.put("c", "C");
		assertNull(cache.get("b"));
		assertEquals("A", cache.get("a"));
		assertEquals("C", cache.get("c"));
		assertEquals(Arrays.asList("B"), cache.evictedValues);
	}
}
