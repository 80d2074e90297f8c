/*
 * LinkedHashMap used by LruCache that drops its eldest entry once an insertion makes the size
 * exceed the owner's maxSize. Before dropping, it copies the entry's value into the owner's
 * evictedValues, but only while the limit is positive and the list is below it.
 */
package com.peltatra.framework.moreexchange.cache;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruEntryMap extends LinkedHashMap {
	final LruCache owner;

	LruEntryMap(LruCache aCache, int initialCapacity, float loadFactor,
			boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.owner = aCache;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldestEntry) {
		boolean isEvict = false;
		// Example: with maxSize 60, the 61st distinct put removes the eldest entry, leaving 60.
		if (this.size() > owner.maxSize) {
			isEvict = true;
			// keep evicted values while the owner's limit allows it
			if (owner.getEvictedLimit() > 0) {
				if (owner.evictedValues.size() < owner.getEvictedLimit()) {
					owner.evictedValues.add(eldestEntry.getValue());
				}
			}
		}
		return isEvict;
	}

}
