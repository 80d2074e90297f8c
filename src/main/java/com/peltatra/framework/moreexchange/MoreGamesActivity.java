/*
 * Shows the game lists by category in a swipeable pager with a tab indicator. If the launching
 * intent carries both an "action" and an "ad" extra, the action goes to ExitAdHelper first, and
 * the screen closes when the helper reports it handled. Otherwise onCreate loads the layout and
 * reads the "base_params" online config. It then takes the category order from the application's
 * sorted keys, attaches the adapter and indicator, and selects the page named by the "page" extra.
 * Any exception during this setup is printed and the activity finishes.
 */
package com.peltatra.framework.moreexchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.peltatra.framework.ExitAdHelper;
import com.peltatra.framework.GameApplication;
import com.peltatra.framework.util.ConfigParser;
import com.peltatra.framework.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MoreGamesActivity extends FragmentActivity {
	ViewPager viewPager;
	TabPageIndicator indicator;
	CategoryPagerAdapter adapter;
	GameApplication app;
	/**
	 * Starts empty, so the adapter's count stays zero until onCreate replaces it with the sorted
	 * keys.
	 */
	String[] categories = new String[] {};
	Map config = new HashMap();

	private boolean launchActionIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			String actionUrl = intent.getStringExtra("action");
			String showAd = intent.getStringExtra("ad");
			// Both extras must be non-empty, so an action without the ad flag still shows the
			// list.
			if (!TextUtils.isEmpty(actionUrl) && !TextUtils.isEmpty(showAd)) {
				return ExitAdHelper.handleAction(this, actionUrl);
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GameApplication) getApplication();
		try {

			if (launchActionIntent()) {
				finish();
			} else {
				setContentView(ResourceHelper.getLayout(this,
						"common_moregames_activity"));
				viewPager = (ViewPager) findViewById(ResourceHelper.getId(this,
						"pager"));

				MobclickAgent.updateOnlineConfig(this);
				config = ConfigParser.parseParams(MobclickAgent
						.getConfigParams(this, "base_params"));

				// With no actions there would be no pages, so the activity closes instead.
				if (app.getActionsByKey().size() <= 0) {
					finish();
				} else {
					Intent intent = this.getIntent();
					// Must be set before the adapter is created, because the adapter reads this
					// array on every call.
					categories = (String[]) app.getSortedKeys().toArray(new String[] {});
					adapter = new CategoryPagerAdapter(this,
							getSupportFragmentManager());
					viewPager.setAdapter(adapter);
					viewPager.setPageMargin(10);
					viewPager.setOffscreenPageLimit(1);
					indicator = (TabPageIndicator) findViewById(ResourceHelper
							.getId(this, "indicator"));
					indicator.setViewPager(viewPager);
					if (intent != null) {
						String page = intent.getStringExtra("page");
						if (!TextUtils.isEmpty(page)) {
							try {
								// The extra is one-based and clamped to the valid range. With 4
								// categories, "2" selects index 1, "9" is cut to 3 and "0" becomes
								// 0. A value that is not a number selects the first page.
								int n = Integer.parseInt(page.trim()) - 1;
								if (n >= categories.length) {
									n = categories.length - 1;
								}
								if (n < 0) {
									n = 0;
								}
								viewPager.setCurrentItem(n);
							} catch (Exception e) {
								viewPager.setCurrentItem(0);
							}
						} else {
							viewPager.setCurrentItem(0);
						}
					} else {
						viewPager.setCurrentItem(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
