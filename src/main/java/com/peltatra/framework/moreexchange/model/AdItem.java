package com.peltatra.framework.moreexchange.model;

import java.util.Arrays;

/**
 * One promoted game of the ad list. Two items with the same values are equal.
 */
public class AdItem {
	public String action;
	public String name;
	public String packageName;
	public String icon;
	public String desc;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AdItem)) {
			return false;
		}
		return Arrays.equals(values(), ((AdItem) other).values());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values());
	}

	private Object[] values() {
		return new Object[] { action, name, packageName, icon, desc };
	}
}
