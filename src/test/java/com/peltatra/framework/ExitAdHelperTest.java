/*
 * Checks ExitAdHelper in a Robolectric app. It covers when initAnalytics starts the list refresh
 * and push ads, which ads the exit dialog shows and how its buttons behave, when the more button
 * is hidden, when start and exit actions run, and how handleAction routes each action link. Online
 * parameters are written with Fixtures.param before each call. Ad lists are put in place with
 * Fixtures.startOver, which starts the app again over a cached file instead of a download.
 */
package com.peltatra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.peltatra.framework.moreexchange.MoreGamesActivity;
import com.peltatra.framework.util.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExitAdHelperTest {
	GameApplication app;
	Fixtures server;
	Activity game;

	@Before
	public void setUp() throws Exception {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = new Fixtures();
		// Every test starts with these parameters, and a test that needs others writes over them.
		Fixtures.param(app, "base_params", "{json_url=" + server.url("/apps.json") + "}{json_hour=6}{ad_delay=5}");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// adIndex is static and moves on with each dialog, so it is reset for every test to make
		// the slots shown predictable.
		ExitAdHelper.adIndex = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void loadAds() throws Exception {
		Fixtures.startOver(app, server.appsJson());
	}

	private View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceHelper.getId(game, id));
	}

	private String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	/**
	 * Takes from the application's queue of started activities, so each call returns the next one,
	 * and null means none is left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private int pushes() {
		int n = 0;
		// Counts only push starts logged under the push tag; other entries under that tag, such as
		// the smart wall one, are not counted.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Airpush")) {
			n += item.msg.startsWith("startPushNotification") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initAnalyticsStartsRefreshOnlyWhenExpiredAndPushesWhenDue() {
		ExitAdHelper.initAnalytics(game);
		// The last update time is still -1, so a refresh is due.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(KenelService.class.getName(), service.getComponent().getClassName());
		assertEquals(0, pushes());

		// A list stored ten seconds ago is recent enough under json_hour=6 that no service starts;
		// the push policy is what makes this call push.
		app.getConfig().setLastUpdateTime(System.currentTimeMillis() - 10000);
		Fixtures.param(app, "push_ad_params", "{airpush_policy_count=5}");
		ExitAdHelper.initAnalytics(game);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, pushes());
	}

	@Test
	public void pushPolicy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		app.getConfig().setLastUpdateTime(System.currentTimeMillis() - 10000);
		// airpush_count=0 keeps this call from pushing.
		Fixtures.param(app, "push_ad_params", "{airpush_count=0}{airpush_policy_count=5}");
		ExitAdHelper.initAnalytics(game);
		assertEquals(0, pushes());

		// The counter is capped: one push, then counting stops, then every due call pushes.
		Fixtures.param(app, "push_ad_params", "{airpush_policy_count=1}");
		// With a policy count of 1, the first of these two calls pushes and the second does not,
		// and the stored count stays at 1.
		ExitAdHelper.initAnalytics(game);
		ExitAdHelper.initAnalytics(game);
		assertEquals(1, pushes());
		assertEquals(1, prefs.getInt("airpushExecuteCount", 0));
		ExitAdHelper.initAnalytics(game);
		assertEquals(2, pushes());

		// Forcing stops counting at once.
		app.getSharedPreferences("firstTime", 0).edit().clear().commit();
		prefs.edit().clear().commit();
		Fixtures.param(app, "push_ad_params", "{airpush_policy_count=5}{airpush_force=on}");
		ExitAdHelper.initAnalytics(game);
		assertEquals(3, pushes());
		assertEquals(0, prefs.getInt("airpushExecuteCount", 0));
	}

	@Test
	public void exitDialogShowsTwoAdsAndItsButtonsWork() throws Exception {
		// The cached list puts Zed and Yak, the zeta category, in the two slots.
		loadAds();
		Dialog dialog = ExitAdHelper.showExitDialog(game);
		assertTrue(dialog.isShowing());
		assertEquals("Zed", text(dialog, "game_name"));
		assertEquals("Z game", text(dialog, "game_desc"));
		assertEquals("Yak", text(dialog, "game_name1"));
		assertEquals(View.VISIBLE, view(dialog, "more").getVisibility());

		view(dialog, "download").performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.game.zed", next().getDataString());
		dialog = ExitAdHelper.showExitDialog(game);
		view(dialog, "download1").performClick();
		// Yak's action is a web link, yet the button opens the market page of its pname.
		assertEquals("market://details?id=com.game.yak", next().getDataString());
		// From here on no activity resolves, so every start fails; these clicks must return
		// without throwing.
		shadowOf(app).checkActivities(true);
		view(ExitAdHelper.showExitDialog(game), "download").performClick();
		view(ExitAdHelper.showExitDialog(game), "download1").performClick();

		dialog = ExitAdHelper.showExitDialog(game);
		view(dialog, "more").performClick();
		assertEquals(MoreGamesActivity.class.getName(), next().getComponent().getClassName());
		dialog = ExitAdHelper.showExitDialog(game);
		// ok closes the dialog. no also closes it but, unlike yes, leaves the game running.
		view(dialog, "ok").performClick();
		assertFalse(dialog.isShowing());
		dialog = ExitAdHelper.showExitDialog(game);
		view(dialog, "no").performClick();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		dialog = ExitAdHelper.showExitDialog(game);
		view(dialog, "yes").performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitDialogLayoutFollowsAdCount() throws Exception {
		// Empty base parameters leave no list to show. The no-ad layout with wrapper comes up
		// without the game fields, and more is hidden.
		Fixtures.param(app, "base_params", "");
		Dialog dialog = ExitAdHelper.showExitDialog(game);
		assertNotNull(view(dialog, "wrapper"));
		assertNull(view(dialog, "game_name"));
		assertEquals(View.GONE, view(dialog, "more").getVisibility());

		// With a single ad, both slots show it.
		Fixtures.startOver(app, "{\"one\":[{\"name\":\"Solo\",\"pname\":\"p.solo\"}]}");
		dialog = ExitAdHelper.showExitDialog(game);
		assertEquals("Solo", text(dialog, "game_name"));
		assertEquals("Solo", text(dialog, "game_name1"));
	}

	@Test
	public void adSlotsRotateFromDialogToDialog() throws Exception {
		StringBuilder json = new StringBuilder("{\"all\":[");
		for (int i = 0; i < 5; i++) {
			json.append(i == 0 ? "" : ",").append("{\"name\":\"G" + i + "\",\"pname\":\"p" + i + "\"}");
		}
		Fixtures.startOver(app, json.append("]}").toString());
		// Starting from adIndex 0, dialogs one to three show these pairs out of the five ads.
		String[][] shown = { { "G0", "G1" }, { "G3", "G4" }, { "G0", "G1" } };
		for (String[] pair : shown) {
			Dialog dialog = ExitAdHelper.showExitDialog(game);
			assertEquals(pair[0], text(dialog, "game_name"));
			assertEquals(pair[1], text(dialog, "game_name1"));
		}
	}

	@Test
	public void moreHiddenOfflineOrWithOffmore() throws Exception {
		loadAds();
		// A list URL containing /offmore/ hides more even when ads are loaded.
		Fixtures.param(app, "base_params", "{json_url=" + server.url("/offmore/apps.json") + "}");
		assertEquals(View.GONE, view(ExitAdHelper.showExitDialog(game), "more").getVisibility());

		Fixtures.param(app, "base_params", "{json_url=" + server.url("/apps.json") + "}");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, which also hides more.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.GONE, view(ExitAdHelper.showExitDialog(game), "more").getVisibility());
	}

	@Test
	public void startAndExitActionsRunCmdWhenExeIsOn() {
		// exe is on for " TRUE " and for 1. An exe of off, or no exe at all, runs nothing, so no
		// activity is left queued.
		Fixtures.param(app, "start_action", "{exe= TRUE }{cmd=action://recommend}");
		ExitAdHelper.runStartAction(game);
		assertEquals(RecommendActivity.class.getName(), next().getComponent().getClassName());
		Fixtures.param(app, "exit_game_action", "{exe=1}{cmd=action://share}");
		ExitAdHelper.runExitAction(game);
		assertEquals(RateActivity.class.getName(), next().getComponent().getClassName());

		Fixtures.param(app, "start_action", "{exe=off}{cmd=action://recommend}");
		ExitAdHelper.runStartAction(game);
		Fixtures.param(app, "exit_game_action", "{cmd=action://share}");
		ExitAdHelper.runExitAction(game);
		assertNull(next());
	}

	@Test
	public void handleActionDispatchesEachLink() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, "com.peltatra.framework.Game");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launch.getComponent());
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launch.getComponent(),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		assertTrue(ExitAdHelper.handleAction(game, "action://open"));
		assertEquals("com.peltatra.framework.Game", next().getComponent().getClassName());

		assertTrue(ExitAdHelper.handleAction(game, "action://more?page=2"));
		Intent more = next();
		assertEquals(MoreGamesActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("2", more.getStringExtra("page"));

		// The ad action is checked through the log line it leaves, not through a started activity.
		assertTrue(ExitAdHelper.handleAction(game, "action://ad?p=airpush"));
		assertEquals("startSmartWallAd for " + app.getPackageName(),
				ShadowLog.getLogsForTag("Airpush").get(0).msg);

		// splash stays unhandled until image_ad_params names an image whose URL hash matches the
		// stored image ad version, which is what a finished download stores.
		assertFalse(ExitAdHelper.handleAction(game, "action://splash"));
		String image = server.url("/splash.png");
		Fixtures.param(app, "image_ad_params", "{image_url=" + image + "}{url=http://game.example/}");
		app.getConfig().setImageAdVersion(image.hashCode());
		assertTrue(ExitAdHelper.handleAction(game, "action://splash"));
		assertEquals(ImageAdActivity.class.getName(), next().getComponent().getClassName());

		assertTrue(ExitAdHelper.handleAction(game, "action://recommend"));
		assertEquals(RecommendActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(ExitAdHelper.handleAction(game, "action://share"));
		assertEquals(RateActivity.class.getName(), next().getComponent().getClassName());
		// Unknown and null links return false, leaving the caller to handle them.
		assertFalse(ExitAdHelper.handleAction(game, "action://unknown"));
		assertFalse(ExitAdHelper.handleAction(game, null));
	}
}
