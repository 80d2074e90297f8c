/*
 * Provides one game-list page for each category in the owning activity's categories array. Each
 * call reads that array and the application's actions map again, so the array must be filled
 * before the adapter is given to a pager.
 */
package com.peltatra.framework.moreexchange;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peltatra.framework.Logger;

import java.util.List;

class CategoryPagerAdapter extends FragmentPagerAdapter {


	final MoreGamesActivity activity;
	public CategoryPagerAdapter(MoreGamesActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Logger.log("Show Category:"+activity.categories[position % activity.categories.length]);
		// The position wraps by modulo, and the map entry for that category is passed on as a raw
		// List.
		return GameListFragment.newInstance((List) activity.app.getActionsByKey().get(
				activity.categories[position % activity.categories.length]));
	}

	@Override
	public int getCount() {
		return activity.categories.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.categories[position % activity.categories.length]
				.trim().toUpperCase();
	}
}
