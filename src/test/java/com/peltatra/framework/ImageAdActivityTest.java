/*
 * Drives ImageAdActivity under Robolectric against a Fixtures server holding one yellow PNG at
 * /splash.png. Each test writes the image_ad_params online parameter with Fixtures.param and may
 * store the image as the cached file with its version. It then builds the activity with show() and
 * taps it with touch(). Assertions read isFinishing and the next started activity. The main looper
 * is idled after each tap so work the activity posted has run before anything is checked.
 */
package com.peltatra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GetInstallerPackageNameMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * REALISTIC mode makes installer lookups behave as on a device, which refusedAdsCloseAtOnce relies
 * on when it sets the installer of an installed package.
 */
@RunWith(RobolectricTestRunner.class)
@GetInstallerPackageNameMode(GetInstallerPackageNameMode.Mode.REALISTIC)
public class ImageAdActivityTest {
	GameApplication app;
	Fixtures server;
	String image;

	@Before
	public void setUp() throws Exception {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = new Fixtures();
		server.files.put("/splash.png", Fixtures.png(Color.YELLOW));
		image = server.url("/splash.png");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Every config built here has a one-second duration, an exit rectangle that a tap at 20,20
	 * hits and an ok rectangle that a tap at 150,200 hits; extra groups such as url are appended
	 * after these.
	 */
	private void splash(String params) throws Exception {
		Fixtures.param(app, "image_ad_params", "{image_url=" + image + "}{duration=1}"
				+ "{exit_button_position=0,0,40,40}{ok_button_position=100,100,300,400}" + params);
	}

	/**
	 * Writes the image as image_ad.jpg in the cache dir and records the image URL's hashCode as
	 * the image ad version, so the cached file counts as current; staleImageIsDownloaded skips
	 * this step to force a download.
	 */
	private void cacheImage() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "image_ad.jpg"))) {
			out.write(Fixtures.png(Color.YELLOW));
		}
		app.getConfig().setImageAdVersion(image.hashCode());
	}

	/** As Android does, an activity that finishes in onCreate is not started or resumed. */
	private ImageAdActivity show() {
		ActivityController<ImageAdActivity> ad = Robolectric.buildActivity(ImageAdActivity.class).create();
		return ad.get().isFinishing() ? ad.get() : ad.start().resume().visible().get();
	}

	private void touch(ImageAdActivity ad, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The content view is the ImageAdView, and the tap goes straight to it as a lone
		// ACTION_DOWN, so the view must act on the down event without waiting for an up.
		ImageAdView view = (ImageAdView) shadowOf(ad).getContentView();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cachedImageShowsForItsDurationAndItsRectanglesWork() throws Exception {
		splash("{url=http://game.example/}");
		cacheImage();
		ImageAdActivity ad = show();
		assertFalse(ad.isFinishing());
		// Polls up to 150 times 20 ms, about three seconds, for the one-second duration to run
		// out; sleeping lets real time pass and idling runs whatever has been posted to the main
		// looper.
		for (int i = 0; i < 150 && !ad.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ad.isFinishing());

		ad = show();
		touch(ad, 20, 20);
		assertTrue(ad.isFinishing());

		ad = show();
		touch(ad, 150, 200);
		// A tap in the ok rectangle opens the url parameter as the intent's data and finishes the
		// ad.
		assertEquals("http://game.example/", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());

		// With web_embedded=on the same tap opens EmbeddedMoreActivity with the URL in its url
		// extra instead, and the ad stays open.
		splash("{url=http://game.example/}{web_embedded=on}");
		ad = show();
		touch(ad, 150, 200);
		Intent page = shadowOf(ad).getNextStartedActivity();
		assertEquals(EmbeddedMoreActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://game.example/", page.getStringExtra("url"));
		assertFalse(ad.isFinishing());
	}

	@Test
	public void missingDurationAndButtonsKeepDefaults() throws Exception {
		Fixtures.param(app, "image_ad_params", "{image_url=" + image + "}{url=http://game.example/}");
		cacheImage();
		ImageAdActivity ad = show();
		assertFalse(ad.isFinishing());
		// With no duration group the ad lasts 5000 ms, and the missing button groups do not stop
		// it from showing.
		assertEquals(5000, ad.durationMs);
	}

	@Test
	public void touchesAreScaledIntoTheFrame() throws Exception {
		// On a 640x960 dp mdpi screen taps are mapped into the image's frame: 70,70 lands in the
		// exit rectangle, which spans only 0 to 40, while 190,190, which unmapped would fall in
		// the ok rectangle and finish the ad, leaves it open.
		RuntimeEnvironment.setQualifiers("w640dp-h960dp-mdpi");
		splash("{url=http://game.example/}");
		cacheImage();
		ImageAdActivity ad = show();
		touch(ad, 70, 70);
		assertTrue(ad.isFinishing());
		ad = show();
		touch(ad, 190, 190);
		assertFalse(ad.isFinishing());
	}

	@Test
	public void refusedAdsCloseAtOnce() throws Exception {
		cacheImage();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.game.owned";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Each case must be refused both by shouldShowAd and by the activity finishing in
		// onCreate: an expire_date group, a config with no url, a market link while the app is not
		// counted as installed from the market, and a market link to a package that is installed.
		String[] refused = { "{url=http://game.example/}{expire_date=200101}", "",
				"{url=market://details?id=com.game.new}", "{url=market://details?id=com.game.owned}" };
		for (String params : refused) {
			splash(params);
			if (params.contains("owned")) {
				// For the owned game the installer of com.game.owned is set to the market package
				// and onCreate rerun, after which isInstalledFromMarket must be true; the link is
				// still refused because that package is installed.
				app.getPackageManager().setInstallerPackageName("com.game.owned", GameApplication.marketPackage);
				app.onCreate();
				assertTrue(app.isInstalledFromMarket());
			}
			assertFalse(params, ImageAdActivity.shouldShowAd(app));
			assertTrue(params, show().isFinishing());
		}
		// A config with a url but no image_url also closes the ad at once.
		Fixtures.param(app, "image_ad_params", "{url=http://game.example/}");
		assertTrue(show().isFinishing());

		// Once the market is there, a market link to a game not installed is shown.
		splash("{url=market://details?id=com.game.new}");
		assertTrue(ImageAdActivity.shouldShowAd(app));
		assertFalse(show().isFinishing());
	}

	@Test
	public void staleImageIsDownloaded() throws Exception {
		splash("{url=http://game.example/}");
		// No image is cached, so showing the ad must start a download; the loop waits up to five
		// seconds for the stored version to become the URL's hashCode.
		show();
		for (int i = 0; i < 100 && app.getConfig().getImageAdVersion() != image.hashCode(); i++) {
			Thread.sleep(50);
		}
		assertEquals(image.hashCode(), app.getConfig().getImageAdVersion());
		assertTrue(new File(app.getCacheDir(), "image_ad.jpg").length() > 0);
	}
}
