/*
 * Drives FloatImageView, an overlay built on a plain Robolectric activity, against the ad list
 * from the Fixtures server. start() registers the given packages as installed with no installer,
 * caches the list, and writes float_ad_params with a two-second show_interval plus extra groups.
 * It then builds the view and advances the main looper 100 ms, and settle advances it further to
 * drive the rotation. Tests read currentAd, attachment to the window, started intents,
 * MobclickAgent logs and the static lastX.
 */
package com.peltatra.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.peltatra.framework.Fixtures;
import com.peltatra.framework.GameApplication;
import com.peltatra.framework.moreexchange.cache.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GetInstallerPackageNameMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * REALISTIC mode makes installer lookups behave as on a device for the packages that start()
 * installs.
 */
@RunWith(RobolectricTestRunner.class)
@GetInstallerPackageNameMode(GetInstallerPackageNameMode.Mode.REALISTIC)
public class FloatImageViewTest {
	GameApplication app;
	Fixtures server;
	Activity game;

	@Before
	public void setUp() throws Exception {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = new Fixtures();
		server.serveAds();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private FloatImageView start(String params, String... installed) throws Exception {
		for (String name : installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
			app.getPackageManager().setInstallerPackageName(name, null);
		}
		Fixtures.startOver(app, server.appsJson());
		Fixtures.param(app, "float_ad_params", "{show_interval=2}" + params);
		FloatImageView view = new FloatImageView(game);
		settle(Duration.ofMillis(100));
		return view;
	}

	/** Lets the rotation run for the given time. */
	private void settle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private void touch(FloatImageView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(FloatImageView view) {
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void overlayRotatesThroughGamesAndOpensTheTappedOne() throws Exception {
		FloatImageView view = start("");
		assertTrue(view.isAttachedToWindow());
		// The first ad is Zed; the loop waits up to four seconds of real time for its icon, which
		// must then be in BitmapCache under net-<url hashCode>.
		assertEquals("Zed", view.currentAd.name);
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(view.getDrawable());
		assertNotNull(BitmapCache.get("net-" + server.url("/zed.png").hashCode()));

		// Two seconds, one show_interval, moves on to Yak; a tap, down and up at 5,5 with no move,
		// opens its URL and logs a float_ad_click event through MobclickAgent.
		settle(Duration.ofSeconds(2));
		assertEquals("Yak", view.currentAd.name);
		tap(view);
		assertEquals("http://yak.example/", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(item -> item.msg.startsWith("onEvent float_ad_click {")));
	}

	@Test
	public void installedGamesAreSkippedWithWrapAround() throws Exception {
		FloatImageView view = start("", "com.game.yak");
		// With com.game.yak installed, the rotation skips Yak and wraps around: Zed, Ant, then Zed
		// again.
		String[] shown = { "Zed", "Ant", "Zed" };
		for (String name : shown) {
			assertEquals(name, view.currentAd.name);
			settle(Duration.ofSeconds(2));
		}
	}

	@Test
	public void offWhenOfflineSwitchedOffOrFiltered() throws Exception {
		// The overlay stays unattached when ad_show=off, when an installed package is listed in
		// filter_packages, or when there is no active network; a filter naming only absent
		// packages leaves it attached.
		assertFalse(start("{ad_show=off}").isAttachedToWindow());
		assertFalse(start("{filter_packages=com.other,com.game.owned}", "com.game.owned").isAttachedToWindow());
		assertTrue(start("{filter_packages=com.other}").isAttachedToWindow());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(start("").isAttachedToWindow());
	}

	@Test
	public void dragMovesTheIconWithoutOpeningIt() throws Exception {
		// With ad_drag=on, moving from 5,5 to 100,200 shifts the icon by the pointer's travel, so
		// lastX ends at 100 - 5 = 95, and the up that follows a move opens nothing.
		FloatImageView view = start("{ad_drag=on}");
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_MOVE, 100, 200);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(95, FloatImageView.lastX);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
