package com.peltatra.framework.moreexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatra.framework.Fixtures;
import com.peltatra.framework.GameApplication;
import com.peltatra.framework.util.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {
	GameApplication app;
	Fixtures server;

	@Before
	public void setUp() throws Exception {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = new Fixtures();
		server.serveAds();
		Fixtures.startOver(app, server.appsJson());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MoreGamesActivity open(String page) {
		Intent intent = new Intent(app, MoreGamesActivity.class);
		if (page != null) {
			intent.putExtra("page", page);
		}
		MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void showsOneTabAndPagePerCategory() throws Exception {
		MoreGamesActivity screen = open(null);
		ViewGroup tabs = (ViewGroup) screen.findViewById(ResourceHelper.getId(screen, "indicator"));
		assertEquals(2, tabs.getChildCount());
		assertEquals("ZETA", ((TextView) tabs.getChildAt(0)).getText().toString());
		System.out.println("pager children " + screen.viewPager.getChildCount() + " current " + screen.viewPager.getCurrentItem());
		ListView list = (ListView) screen.viewPager.getChildAt(0).findViewById(ResourceHelper.getId(screen, "game_list"));
		System.out.println("list " + list.getChildCount() + " adapter " + list.getAdapter().getCount());
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("current " + screen.viewPager.getCurrentItem() + " selected " + tabs.getChildAt(1).isSelected());
	}
}
