/*
 * Checks how GameApplication loads an ad list. On start it reads the cached file, keeps the
 * category order of the file, derives package names and flattens all items in order. Through
 * loadActions it drops blank categories, adds no item twice and ignores broken text.
 */
package com.peltatra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.peltatra.framework.moreexchange.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

	@Test
	public void startLoadsCachedAdListInFileOrder() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		Fixtures server = new Fixtures();
		Fixtures.startOver(app, server.appsJson());
		server.stop();

		// Keys keep the file's order, zeta before alpha, not alphabetical order.
		assertEquals(Arrays.asList("zeta", "alpha"), app.getSortedKeys());
		List zeta = (List) app.getActionsByKey().get("zeta");
		assertEquals(2, zeta.size());
		AdItem zed = (AdItem) zeta.get(0);
		assertEquals("Zed", zed.name);
		// Zed has no pname, so its package comes from the id in its market action; Yak's comes
		// from its pname.
		assertEquals("com.game.zed", zed.packageName);
		assertEquals("com.game.yak", ((AdItem) zeta.get(1)).packageName);
		assertEquals(3, app.getActions().size());
		assertEquals("Ant", ((AdItem) app.getActions().get(2)).name);
		assertEquals("com.pushad.sdk.Airpush", app.airpushName);
		assertTrue(app.getConfig().getAppStarts() >= 2);
	}

	@Test
	public void loadDropsBlankKeysAndAddsNoActionTwice() throws Exception {
		GameApplication app = Fixtures.startOver((GameApplication) RuntimeEnvironment.getApplication(),
				"{\" \":[{\"name\":\"Blank\"}],\"b\":[{\"name\":\"B\"}],\"a\":[{\"name\":\"A\"}]}");
		assertEquals(Arrays.asList("b", "a"), app.getSortedKeys());
		assertEquals(2, app.getActions().size());

		// This load replaces the categories, but the flat list only gains C, since A is already in
		// it.
		app.loadActions("{\"a\":[{\"name\":\"A\"},{\"name\":\"C\"}]}");
		assertEquals(Arrays.asList("a"), app.getSortedKeys());
		assertEquals(1, app.getActionsByKey().size());
		assertEquals(3, app.getActions().size());

		app.loadActions("{broken");
		assertEquals(1, app.getActionsByKey().size());
	}
}
