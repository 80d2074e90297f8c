package com.peltatra.framework.moreexchange.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most maxSize entries and drops the least recently used one past that size. Values it
 * drops are kept in evictedValues up to getEvictedLimit().
 */
public class LruCache {
	final int maxSize;
	final List evictedValues = new ArrayList();
	private final LruEntryMap map;

	public LruCache(int maxSize) {
		this.maxSize = maxSize;
		this.map = new LruEntryMap(this, 16, 0.75f, true);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public Object put(Object key, Object value) {
		return map.put(key, value);
	}

	int getEvictedLimit() {
		return maxSize;
	}
}
