package com.peltatra.framework.moreexchange;

import android.content.Context;
import android.widget.TextView;

/**
 * One tab of the TabPageIndicator, which knows the page it stands for.
 */
class TabView extends TextView {
	private final int index;

	TabView(Context context, int index) {
		super(context);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
