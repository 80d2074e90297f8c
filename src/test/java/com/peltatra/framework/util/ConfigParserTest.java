/*
 * Pins down how ConfigParser.parseParams reads {key=value} groups into a map.
 */
package com.peltatra.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ConfigParserTest {

	@Test
	public void readsKeyValueGroups() {
		Map expected = new HashMap();
		expected.put("a", "2");
		expected.put("b", "x=y");
		// Keys and values are trimmed, only the first = splits, groups with an empty key or no =
		// are dropped, a later duplicate key wins, and stray braces or text outside groups are
		// ignored; null or blank input gives an empty map.
		assertEquals(expected, ConfigParser.parseParams(" {a=1}{ b = x=y }{=z}{c}{a=2} "));
		assertEquals(expected, ConfigParser.parseParams("}{a=2}x}{b=x=y}"));
		assertTrue(ConfigParser.parseParams(null).isEmpty());
		assertTrue(ConfigParser.parseParams("  ").isEmpty());
	}
}
