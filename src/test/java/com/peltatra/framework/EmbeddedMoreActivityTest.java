/*
 * Checks EmbeddedMoreActivity under Robolectric. The start URL is loaded, a market link is sent
 * out as an activity start, another link is loaded in the same WebView, and a market link with no
 * app to take it is still reported as handled.
 */
package com.peltatra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedMoreActivityTest {

	@Test
	public void loadsItsUrlSendsMarketLinksAwayAndLoadsOthersInPage() throws Exception {
		// Nothing is served on port 1 of the loopback address; the shadow only records which URL
		// was asked for.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EmbeddedMoreActivity.class)
				.putExtra("url", "http://127.0.0.1:1/page.html");
		EmbeddedMoreActivity page = Robolectric.buildActivity(EmbeddedMoreActivity.class, start).setup().get();
		assertEquals("http://127.0.0.1:1/page.html", shadowOf(page.webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(page.webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "market://details?id=com.game.zed"));
		assertEquals("market://details?id=com.game.zed", shadowOf(page).getNextStartedActivity().getDataString());

		assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1:1/next.html"));
		assertEquals("http://127.0.0.1:1/next.html", shadowOf(page.webView).getLastLoadedUrl());

		// No store app: the link is dropped and the page stays.
		shadowOf(page.getApplication()).checkActivities(true);
		// With activity checking on, the start fails, yet the client still returns true.
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "market://details?id=com.game.zed"));
	}
}
