/*
 * Opens MoreGamesActivity over the ad list cached by Fixtures.startOver and checks its tab
 * indicator, pager pages, list rows and handling of intent extras. open() starts a Fixtures server
 * only to get its JSON, caches that, stops the server, then sets up the activity with one chosen
 * extra plus ad=1. It idles the main looper so queued UI work has run before the assertions.
 */
package com.peltatra.framework.moreexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatra.framework.Fixtures;
import com.peltatra.framework.GameApplication;
import com.peltatra.framework.RecommendActivity;
import com.peltatra.framework.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {
	GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();

	private MoreGamesActivity open(String extra, String value) throws Exception {
		Fixtures server = new Fixtures();
		Fixtures.startOver(app, server.appsJson());
		server.stop();
		Intent intent = new Intent(app, MoreGamesActivity.class).putExtra(extra, value).putExtra("ad", "1");
		MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Looks up the view id by its resource name through ResourceHelper and returns the TextView's
	 * text as a String.
	 */
	private String text(View view, String id) {
		return ((TextView) view.findViewById(ResourceHelper.getId(app, id))).getText().toString();
	}

	@Test
	public void showsTabsAndPagesPerCategory() throws Exception {
		MoreGamesActivity screen = open("page", null);
		// Categories become tabs in the list's order, zeta before alpha, with their titles
		// upper-cased.
		assertEquals(2, screen.indicator.getChildCount());
		assertEquals("ZETA", ((TextView) screen.indicator.getChildAt(0)).getText().toString());
		assertEquals("ALPHA", ((TextView) screen.indicator.getChildAt(1)).getText().toString());
		ListView list = (ListView) screen.viewPager.getChildAt(0).findViewById(ResourceHelper.getId(app, "game_list"));
		assertEquals(2, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("Yak", text(row, "game_item_name"));
		assertEquals("Y game", text(row, "game_item_desc"));

		// Clicking the second row opens that game's URL as the intent's data.
		list.performItemClick(row, 1, 1);
		assertEquals("http://yak.example/", shadowOf(screen).getNextStartedActivity().getDataString());

		screen.indicator.getChildAt(1).performClick();
		assertEquals(1, screen.viewPager.getCurrentItem());
		assertTrue(screen.indicator.getChildAt(1).isSelected());
	}

	@Test
	public void pageExtraIsOneBasedAndClamped() throws Exception {
		// Each pair is a page extra and the expected zero-based pager item: 2 gives item 1, 0
		// stays at 0, 9 is clamped to the last item 1, and a non-number falls back to 0.
		String[][] pages = { { "2", "1" }, { "0", "0" }, { "9", "1" }, { "x", "0" } };
		for (String[] page : pages) {
			assertEquals(page[0], Integer.parseInt(page[1]), open("page", page[0]).viewPager.getCurrentItem());
		}
	}

	@Test
	public void closesWithoutAdsOrHandsActionOn() throws Exception {
		MoreGamesActivity screen = open("action", "action://recommend");
		assertTrue(screen.isFinishing());
		assertEquals(RecommendActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// After loadActions is given an empty JSON object, the activity opened with no extras
		// finishes at once.
		app.loadActions("{}");
		assertTrue(Robolectric.buildActivity(MoreGamesActivity.class).setup().get().isFinishing());
	}
}
