/*
 * Floating ad icon, optionally draggable, added as a system alert window over other apps. It
 * cycles through the application's ad items, showing the icon of the next one whose package is not
 * installed, and opens that item's action on tap. The constructor loads online config first and
 * adds the window only when the config allows ads and actions exist. Rotation runs on handler
 * message 10001: becoming visible schedules it after 100 ms, and each showNextAd schedules the
 * next one showInterval seconds later. Icons come from BitmapCache, or from a FloatImageDownloader
 * that replies with message 10002.
 */
package com.peltatra.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.peltatra.framework.ExitAdHelper;
import com.peltatra.framework.GameApplication;
import com.peltatra.framework.moreexchange.cache.BitmapCache;
import com.peltatra.framework.moreexchange.model.AdItem;
import com.peltatra.framework.util.ConfigParser;
import com.peltatra.framework.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatImageView extends ImageView {

	private Context context;
	AdItem currentAd;
	private float touchOffsetX;
	private float touchOffsetY;
	private float rawX;
	private float rawY;
	private float downRawX;
	private float downRawY;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	private int statusBarHeight;
	GameApplication app;
	protected Map adConfig, baseConfig;
	Map filterPackages = new HashMap();

	int adX, adY;
	/**
	 * Index in the action list where the next search starts; pickAd leaves it one past the chosen
	 * ad.
	 */
	int adIndex = 0;
	float alpha = 1.0f;
	boolean shown = false;
	boolean draggable = false;

	/**
	 * Seconds between rotations, replaced by "show_interval" from config.
	 */
	int showInterval = 10;
	Handler handler = new FloatImageHandler(this);
	/**
	 * use static variables as last x,y
	 */
	public static int lastX = -1, lastY = -1;

	/**
	 * Searches from adIndex modulo the list size up to the end, then from the start, for the first
	 * item whose package is not installed. Example: with 5 actions and adIndex 7, start is 2, so
	 * indices 2, 3 and 4 are checked, then 0 and 1. If index 3 qualifies, currentAd is that item
	 * and adIndex becomes 4. When every package is installed, currentAd stays null and adIndex is
	 * 0. A null or empty list leaves adIndex unchanged.
	 */
	private void pickAd() {
		currentAd = null;
		List actions = app.getActions();
		if (actions != null && actions.size() > 0) {
			int start = adIndex % actions.size();
			int index = start;
			// 从当前索引起始，先寻找未安装应用
			boolean foundAd = false;
			while (index < actions.size()) {
				String packageName = ((AdItem) actions.get(index)).packageName;
				if (!app.hasInstalledPackage(packageName)) {
					currentAd=((AdItem)actions.get(index));
					adIndex = index;
					foundAd=true;
					break;
				} else {
					index++;
				}
			}
			if (!foundAd) {
				adIndex = 0;
				for (int i = 0; i < start; i++) {
					String packageName = ((AdItem) actions.get(i))
							.packageName;
					if (!app.hasInstalledPackage(packageName)) {
						currentAd=((AdItem)actions.get(i));
						adIndex = i;
						foundAd=true;
						break;
					}
				}
			}
			if (foundAd) {
				adIndex++;
			}
		}
	}

	/**
	 * Returns false when there is no network, when "ad_show" is off, 0 or false, or when any
	 * filter package is installed. Otherwise it fills interval, alpha, position, filters and drag
	 * from the "float_ad_params" online config and returns true.
	 */
	private boolean loadConfig(Context context) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return false;
		}
		MobclickAgent.updateOnlineConfig(context);
		adConfig = ConfigParser.parseParams(MobclickAgent.getConfigParams(
				context, "float_ad_params"));
		baseConfig = ConfigParser.parseParams(MobclickAgent.getConfigParams(
				context, "base_params"));
		
		String showAd = (String) adConfig.get("ad_show");
		if ("off".equals(showAd) || "0".equals(showAd) || "false".equals(showAd)) {
			return false;
		}
		String showIntervalCfg = (String) adConfig.get("show_interval");
		try {
			// A missing or non-numeric value resets the interval to 10 seconds.
			this.showInterval = Integer.parseInt(showIntervalCfg);
		} catch (Exception e) {
			this.showInterval = 10;
		}

		String alphaCfg = (String) adConfig.get("ad_alpha");
		try {
			// A fraction such as "0.5" is kept, and anything else or a missing key gives alpha 1.
			this.alpha = Float.parseFloat(alphaCfg);
		} catch (Exception e) {
			this.alpha = 1;
		}

		if (!TextUtils.isEmpty((String) adConfig.get("ad_position"))) {
			String cfg = (String) adConfig.get("ad_position");
			String[] pos = TextUtils.split(cfg, ",");
			// Each part is a fraction of the screen size, and dividing by 1/f equals multiplying
			// by f. On a 720x1280 display, "0.5,0.25" gives adX 360 and adY 320. A zero part
			// leaves that coordinate at its current value. An unparsable part puts the icon at the
			// right edge, one ninth of the way down.
			if (pos.length == 2) {
				try {
					float fx = Float.parseFloat(pos[0].trim());
					if (fx != 0) {
						adX = (int) (windowManager.getDefaultDisplay()
								.getWidth() / (1 / fx));
					}
					float fy = Float.parseFloat(pos[1].trim());
					if (fy != 0) {
						adY = (int) (windowManager.getDefaultDisplay()
								.getHeight() / (1 / fy));
					}

				} catch (NumberFormatException e) {
					adX = windowManager.getDefaultDisplay().getWidth();
					adY = windowManager.getDefaultDisplay().getHeight() / 9;
				}

			}

		}
		//filter packages, comma separated
		if (!TextUtils.isEmpty((String) adConfig.get("filter_packages"))) {
			String cfg = (String) adConfig.get("filter_packages");
			String packageNames[] = TextUtils.split(cfg, ",");
			if (packageNames!=null) {
				// Empty names, as from doubled commas, are skipped; the map serves as a set.
				for (String pkg:packageNames) {
					if (!TextUtils.isEmpty(pkg)) {
						filterPackages.put(pkg, pkg);
					}
				}
			}
		}
		
		//drag support
		if ("true".equals(adConfig.get("ad_drag")) || "1".equals(adConfig.get("ad_drag")) || "on".equals(adConfig.get("ad_drag"))) {
			draggable = true;
		}
		// getInstallerPackageName throws IllegalArgumentException for a package that is not
		// installed. So a call that returns means the package exists, and the ad is not set up.
		for(String pkg:(Collection<String>) filterPackages.values()) {
			try {
				this.context.getPackageManager().getInstallerPackageName(pkg);
				//找到安装过的应用既不更新						
				return false;
			} catch (IllegalArgumentException e) {
				Log.d("Validate Package",e.getMessage());
			}
		}
		return true;

	}

	/**
	 * Requires the application context to be a GameApplication. When config or actions rule the ad
	 * out, the view is never added to the window manager.
	 */
	public FloatImageView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) this.context
				.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		app = (GameApplication) this.context.getApplicationContext();
		if (!loadConfig(this.context)) {
			return;
		}
		if (!(app.getActionsByKey() != null && app.getActionsByKey().size() > 0)) {
			return;
		}

		instance = this;
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.alpha = this.alpha;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the icon reach
		// whatever is underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Top-left gravity makes x and y offsets from the screen's top-left corner.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = this.adX;
		layoutParams.y = this.adY;
		// 72 / 1.5 is 48 dp, for example 96 px at density 2.0.
		layoutParams.width = dp(this.context, (int) (72 / 1.5F));
		layoutParams.height = dp(this.context, (int) (72 / 1.5F));
		try {
			// The status bar height is read by reflection from an internal dimension resource. On
			// any failure it is 0, and touch y is then used as is.
			Class<?> cls = Class.forName("com.android.internal.R$dimen");
			Object obj = cls.newInstance();
			Field field = cls.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			this.statusBarHeight = this.context.getResources()
					.getDimensionPixelSize(resourceId); // 状态栏高度

		} catch (Exception e) {
			this.statusBarHeight = 0;
			e.printStackTrace();
		}
		// A TYPE_SYSTEM_ALERT window needs the SYSTEM_ALERT_WINDOW permission.
		windowManager.addView(this, layoutParams);

	}

	/**
	 * setIconSize and setIconSizeAfterTouch both set the same 48 dp size. Errors from
	 * updateViewLayout, such as when the view is not attached, are only printed.
	 */
	private void setIconSize() {
		this.layoutParams.width = dp(context, (int) (72 / 1.5F));
		this.layoutParams.height = dp(context, (int) (72 / 1.5F));
		try {
			this.windowManager.updateViewLayout(this, this.layoutParams);// 刷新
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The window follows the finger, minus the point where the icon was grabbed. Example: a finger
	 * at (300, 500) grabbed at (10, 20) puts the window at (290, 480).
	 */
	private void updatePosition() {
		this.layoutParams.x = (int) (this.rawX - this.touchOffsetX);
		this.layoutParams.y = (int) (this.rawY - this.touchOffsetY);
		lastX = this.layoutParams.x;
		lastY = this.layoutParams.y;
		try {
			this.windowManager.updateViewLayout(this, this.layoutParams);// 刷新
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIconSizeAfterTouch() {
		this.layoutParams.width = dp(context, (int) (72 / 1.5F));
		this.layoutParams.height = dp(context, (int) (72 / 1.5F));
		try {
			this.windowManager.updateViewLayout(this, this.layoutParams);// 刷新
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击广告链接
	 */
	private void onAdClick() {
		// An ad action that ExitAdHelper reports as handled stops here. Otherwise a click event
		// with collected stats is logged and the action is opened as a URI. The new-task flag lets
		// a non-activity context start it. Exceptions, such as no app able to open the URI, are
		// swallowed.
		try {
			if (currentAd != null) {
				if (ExitAdHelper.isAdAction(currentAd.action)) {
					boolean handled = ExitAdHelper.handleAction(context,
							currentAd.action);
					if (handled) {
						return;
					}
				}
				MobclickAgent.onEvent(context, "float_ad_click",
						GameApplication.collectStats(context));
				Uri uri = Uri.parse(currentAd.action);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rounds density times n to the nearest pixel: density 1.5 and n 40 give 60.5, so 60.
	 */
	public int dp(Context context, int n) {
		return (int) (context.getResources().getDisplayMetrics().density * n + 0.5F);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.rawX = event.getRawX();
		// The status bar height is subtracted before raw y is used for both the window position
		// and the tap distance.
		this.rawY = event.getRawY() - this.statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setIconSize();
			// View-relative coordinates become the grab offset for updatePosition, and the down
			// point is kept for tap detection.
			this.touchOffsetX = event.getX();
			this.touchOffsetY = event.getY();
			this.downRawX = rawX;
			this.downRawY = rawY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.draggable) {
				updatePosition();
			}

			break;
		case MotionEvent.ACTION_UP:
			setIconSizeAfterTouch();
			if (this.draggable) {
				updatePosition();
			}
			// 计算移动距离
			float dx = Math.abs(rawX - downRawX);
			float dy = Math.abs(rawY - downRawY);
			// With dragging on, a release counts as a tap only within 40 dp horizontally and 13 dp
			// vertically of the press, which is under 80 by 26 px at density 2. Without dragging,
			// every release is a tap.
			if (this.draggable) {
				if (dx < dp(context, 40) && dy < dp(context, 13)) {
					onAdClick();
				}
			} else {
				onAdClick();
			}
			this.touchOffsetY = 0;
			this.touchOffsetX = 0;
			break;
		}
		// Consuming every event keeps the rest of each gesture coming to this view.
		return true;

	}

	boolean enabled = true;

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any pending rotation is dropped and a new one starts after 100 ms, so repeated
		// visibility changes do not stack timers.
		if (visibility == View.VISIBLE) {
			this.handler.removeMessages(10001);
			this.handler.sendEmptyMessageDelayed(10001, 100);
		}
	}

	public void setImageBitmap(Bitmap bitmap, boolean isFromFile) {
		this.setImageBitmap(bitmap);
	}

	/**
	 * A cache miss always starts a download thread, and its 10002 reply sets the bitmap whenever
	 * it arrives.
	 */
	public void setImageUrl(Context context, String url) {
		// try to fetch from url
		if (url != null) {
			Bitmap bitmap = BitmapCache.get("net-" + url.hashCode());
			if (bitmap != null) {
				setImageBitmap(bitmap, true);
			} else {
				Message message = this.handler.obtainMessage(10002);
				new Thread(new FloatImageDownloader(this, message, url)).start();
			}

		}
	}

	private FloatImageView instance;

	final void showNextAd() {
		// Returns without rescheduling, so rotation stops until a visibility change starts it
		// again. The next message is posted even when no ad qualifies, so the search repeats every
		// showInterval seconds, 10 by default.
		if (getVisibility() != View.VISIBLE || !isShown()) {
			// make sure the ad visible to user
			return;
		} else {
			pickAd();
			if (currentAd!=null) {
				setImageUrl(context, currentAd.icon);
			}
				handler.sendEmptyMessageDelayed(10001,
						showInterval * 1000);
		}
	}

}
