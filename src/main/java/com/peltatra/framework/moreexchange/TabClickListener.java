/*
 * Moves the indicator's pager to the clicked tab's index. If that tab was already current, it also
 * notifies the indicator's reselect listener, when one is set.
 */
package com.peltatra.framework.moreexchange;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

	final TabPageIndicator indicator;


	TabClickListener(TabPageIndicator indicator) {
		this.indicator = indicator;
	}

	public void onClick(View view) {
		TabView tabView = (TabView) view;
		// Read before setCurrentItem, so a click on the current tab can be detected.
		int oldSelected = indicator.viewPager.getCurrentItem();
		int newSelected = tabView.getIndex();
		indicator.viewPager.setCurrentItem(newSelected);
		if (oldSelected == newSelected && indicator.tabReselectedListener != null) {
			indicator.tabReselectedListener.onTabReselected(newSelected);
		}
	}
}
