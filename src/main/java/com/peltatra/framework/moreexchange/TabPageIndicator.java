/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager builds one tab per adapter page and
 * registers itself as the pager's page listener, so each page change calls onPageSelected, which
 * recolours every tab. The pager must already have its adapter when setViewPager is called.
 */
package com.peltatra.framework.moreexchange;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The tab strip above the more-games pages: one tab per page, the selected one marked, following
 * the pager as it changes page.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	ViewPager viewPager;
	OnTabReselectedListener tabReselectedListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TabView tab = new TabView(getContext(), i);
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(12, 12, 12, 12);
			tab.setOnClickListener(new TabClickListener(this));
			// A width of 0 with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Marks the pager's current page at once, since no page change may follow.
		onPageSelected(pager.getCurrentItem());
	}

	/**
	 * The position is matched against child indexes, so one outside the range leaves every tab
	 * unmarked.
	 */
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TabView tab = (TabView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? Color.rgb(63, 127, 191) : Color.TRANSPARENT);
			tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
