/*
 * Runs the framework end to end as a demo and prints each stage instead of asserting. A local
 * Fixtures server serves the ad list and icons, and online parameters point the framework at it.
 * initAnalytics then asks for a refresh service, the test runs that service and waits for the
 * list, opens the exit dialog and follows its more button to the more-games screen.
 */
package com.peltatra.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatra.framework.moreexchange.MoreGamesActivity;
import com.peltatra.framework.moreexchange.model.AdItem;
import com.peltatra.framework.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start: plays a game that embeds the framework, step by step, and prints what each step
 * produced. Run with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		Fixtures server = new Fixtures();
		server.serveAds();
		// Parameters are written in the {name=value} form.
		Fixtures.param(app, "base_params", "{json_url=" + server.url("/apps.json") + "}{json_hour=6}");
		say("1. online parameters written, ad list served at " + server.url("/apps.json"));

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ExitAdHelper.initAnalytics(game);
		Intent service = shadowOf(app).getNextStartedService();
		say("2. initAnalytics started " + (service == null ? "nothing" : service.getComponent().getShortClassName()));

		// Robolectric does not run a started service by itself, so the recorded intent is run here
		// by hand, and the loop below waits for its result.
		Robolectric.buildService(KenelService.class, service).create().startCommand(0, 1);
		// Polls every 100 ms for up to 10 s, until the last update time leaves -1, which means a
		// list has been stored.
		for (int i = 0; i < 100 && app.getConfig().getLastUpdateTime() < 0; i++) {
			Thread.sleep(100);
		}
		say("3. KenelService fetched the ad list: categories " + app.getSortedKeys());
		for (Object item : app.getActions()) {
			AdItem ad = (AdItem) item;
			// Each icon is looked for under net- plus the hash of its URL, in the network image
			// folder.
			File icon = new File(GameApplication.netImageDir, "net-" + ad.icon.hashCode());
			say("   " + ad.name + " (" + ad.packageName + "): " + ad.desc + ", icon saved: " + icon.exists());
		}

		Dialog dialog = ExitAdHelper.showExitDialog(game);
		say("4. exit dialog shown: " + dialog.isShowing() + ", ads: "
				+ text(dialog, "game_name") + " / " + text(dialog, "game_name1"));

		dialog.findViewById(ResourceHelper.getId(game, "more")).performClick();
		Intent more = shadowOf(game).getNextStartedActivity();
		MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class, more).setup().get();
		// Runs the work posted to the main looper, so the tab strip has its tabs before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup tabs = (ViewGroup) screen.findViewById(ResourceHelper.getId(screen, "indicator"));
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.append(i == 0 ? "" : ", ").append(((TextView) tabs.getChildAt(i)).getText());
		}
		say("5. more-games screen open with " + tabs.getChildCount() + " tabs: " + titles);
		server.stop();
	}

	private static String text(Dialog dialog, String id) {
		View view = dialog.findViewById(ResourceHelper.getId(dialog.getContext(), id));
		return String.valueOf(((TextView) view).getText());
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
