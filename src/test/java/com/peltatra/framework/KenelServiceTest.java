/*
 * Runs KenelService as a started service against a Fixtures server that serves the ad list, its
 * icons and a splash image, with base_params pointing json_url at that list and setting json_hour
 * to 6. runService starts it with a FetchDataReceiver intent and waits up to five seconds for it
 * to stop itself. The tests check what a refresh stores: sorted keys, icon files under
 * netImageDir, the cached image ad and its version, the list cache and the last update time. They
 * also check how the .lock file in netImageDir gates the list fetch.
 */
package com.peltatra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KenelServiceTest {
	GameApplication app;
	Fixtures server;
	/**
	 * The tests delete this lock before and after each test so that one left by a run never
	 * reaches the next.
	 */
	File lock = new File(GameApplication.netImageDir, ".lock");

	@Before
	public void setUp() throws Exception {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = new Fixtures();
		server.serveAds();
		server.files.put("/splash.png", Fixtures.png(Color.YELLOW));
		Fixtures.param(app, "base_params", "{json_url=" + server.url("/apps.json") + "}{json_hour=6}");
		Fixtures.param(app, "image_ad_params", "{image_url=" + server.url("/splash.png") + "}");
		lock.delete();
	}

	@After
	public void tearDown() {
		server.stop();
		lock.delete();
	}

	private KenelService runService() throws Exception {
		KenelService service = Robolectric.buildService(KenelService.class,
				new Intent("FetchDataReceiver")).create().startCommand(0, 1).get();
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		return service;
	}

	@Test
	public void refreshFetchesListIconsAndImageAd() throws Exception {
		long before = System.currentTimeMillis();
		runService();

		assertEquals(Arrays.asList("zeta", "alpha"), app.getSortedKeys());
		String icon = server.url("/yak.png");
		assertTrue(new File(GameApplication.netImageDir, "net-" + icon.hashCode()).length() > 0);
		// The ant icon is requested exactly once during the refresh.
		assertEquals(Integer.valueOf(1), server.hits.get("/ant.png"));
		assertTrue(new File(app.getCacheDir(), "image_ad.jpg").length() > 0);
		assertEquals(server.url("/splash.png").hashCode(), app.getConfig().getImageAdVersion());
		assertEquals(server.appsJson(), app.readCache());
		assertTrue(app.getConfig().getLastUpdateTime() >= before);
		assertFalse(lock.exists());
	}

	@Test
	public void failedFetchKeepsCachedList() throws Exception {
		// With a cached list in place and the list removed from the server, the failed fetch must
		// leave the cache unchanged and still remove the lock.
		Fixtures.startOver(app, server.appsJson());
		server.files.remove("/apps.json");
		runService();
		assertEquals(server.appsJson(), app.readCache());
		assertFalse(lock.exists());
	}

	@Test
	public void refreshSkippedInsideIntervalOrWhileLocked() throws Exception {
		// For this run killOnStop is off, and the service must still stop itself; an update one
		// hour ago lies inside the six-hour json_hour interval, so the list is never requested.
		GameApplication.killOnStop = false;
		app.getConfig().setLastUpdateTime(System.currentTimeMillis() - 3600 * 1000L);
		KenelService service = runService();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(server.hits.get("/apps.json"));
		GameApplication.killOnStop = true;

		// A fresh lock: only the image ad is fetched; a stale one is dropped and the list fetched.
		app.getConfig().setLastUpdateTime(-1);
		lock.createNewFile();
		runService();
		assertNull(server.hits.get("/apps.json"));
		assertEquals(Integer.valueOf(1), server.hits.get("/splash.png"));
		// Backdating the lock by an hour makes it stale, so the next run removes it and fetches
		// the list.
		lock.setLastModified(System.currentTimeMillis() - 3600 * 1000L);
		app.getConfig().setLastUpdateTime(-1);
		runService();
		assertEquals(Integer.valueOf(1), server.hits.get("/apps.json"));
		assertFalse(lock.exists());
	}
}
