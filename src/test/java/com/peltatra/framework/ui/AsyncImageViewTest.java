/*
 * Checks how AsyncImageView loads icons stored as net-<url hashCode> under netImageDir. A saved
 * file shows at once without a request, and a missing one is downloaded through the Fixtures
 * server. A download that completes after the view was pointed at another URL is not shown. The
 * color of the first pixel tells which image is displayed.
 */
package com.peltatra.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.peltatra.framework.Fixtures;
import com.peltatra.framework.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {

	private int color(AsyncImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void savedIconShowsAtOnceAndNewOneIsDownloadedOnce() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		Fixtures server = new Fixtures();
		server.files.put("/new.png", Fixtures.png(Color.GREEN));
		String saved = server.url("/saved.png");
		// Writing a red file under the name derived from the URL makes /saved.png count as already
		// saved, although the server has no such path.
		try (FileOutputStream out = new FileOutputStream(new File(GameApplication.netImageDir, "net-" + saved.hashCode()))) {
			out.write(Fixtures.png(Color.RED));
		}
		AsyncImageView view = new AsyncImageView(app);
		view.setImageUrl(app, saved);
		assertEquals(Color.RED, color(view));
		assertNull(server.hits.get("/saved.png"));

		// Asked for the saved icon again before the new one arrives: the late download is not shown.
		String fresh = server.url("/new.png");
		view.setImageUrl(app, fresh);
		view.setImageUrl(app, saved);
		// Waits up to two seconds until the server has seen the request and the key has left
		// downloadingUrls, then idles the looper so the late result is delivered.
		for (int i = 0; i < 100 && (server.hits.get("/new.png") == null
				|| GameApplication.downloadingUrls.containsKey("net-" + fresh.hashCode())); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, color(view));
		// The green file is now saved, so setting its URL shows it synchronously.
		view.setImageUrl(app, fresh);
		assertEquals(Color.GREEN, color(view));
		assertTrue(new File(GameApplication.netImageDir, "net-" + fresh.hashCode()).length() > 0);

		// A second view asking for the same URL must not cause a second request.
		new AsyncImageView(app).setImageUrl(app, fresh);
		assertEquals(Integer.valueOf(1), server.hits.get("/new.png"));
		server.stop();
	}
}
