/*
 * Shows a full-screen image ad configured through the Umeng online parameter "image_ad_params".
 * shouldShowAd is a static check that needs the image for the current URL to be already
 * downloaded. loadAdConfig applies the same expiry, URL and installed-package checks, marks a
 * download when the stored version differs, and reads duration, button positions and the embed
 * flag into fields. onCreate finishes the activity when loadAdConfig fails. Otherwise it may start
 * an ImageDownloader thread and then shows an ImageAdView. onResume finishes the activity if the
 * view has no bitmap.
 */
package com.peltatra.framework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.peltatra.framework.util.ConfigParser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ImageAdActivity extends BaseActivity {

	private ImageAdView adView;
	String imageUrl;
	String imagePath = "image_ad.jpg";
	String cacheDir;
	boolean needsDownload = false;
	boolean downloadFinished = false;
	String clickUrl = "";
	private Map configParams;
	/**
	 * The date is compared to expire_date as text, so both must use this six-digit form. The ad
	 * still shows on the expiry day itself, because equal strings compare as 0.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	int[] exitButtonPosition = new int[4];
	int[] okButtonPosition = new int[4];
	/**
	 * Default display time in milliseconds, used when "duration" is missing or bad.
	 */
	int durationMs = 5000;
	boolean webEmbedded = false;

	/**
	 * Returns false when the ad must not be shown, which makes onCreate finish the activity.
	 */
	private boolean loadAdConfig() {
		configParams = ConfigParser.parseParams(MobclickAgent.getConfigParams(
				this, "image_ad_params"));
		int version = app.getConfig().getImageAdVersion();
		imageUrl = (String) configParams.get("image_url");
		String expire_date = (String) configParams.get("expire_date");
		String now = dateFormat.format(new Date());

		if (!(expire_date == null || "".equals(expire_date))) {
			if (now.compareTo(expire_date) > 0) {
				return false;
			}
		}

		if (TextUtils.isEmpty(imageUrl)) {
			return false;
		}
		clickUrl = (String) configParams.get("url");
		if (!TextUtils.isEmpty(clickUrl)) {
			// Market links are allowed only when some installed package came from the Play Store
			// installer.
			if ((clickUrl.indexOf("market://") >= 0 && !app
					.isInstalledFromMarket())) {
				return false;
			}
		} else {
			return false;
		}
		if (clickUrl.startsWith("market://details?id=")) {
			String splashPackage = clickUrl.substring("market://details?id="
					.length());
			Logger.log("splash package:" + splashPackage);
			// the ad is skipped when the advertised package is already installed
			try {
				// getInstallerPackageName throws IllegalArgumentException for a package that isn't
				// installed, so only that path lets the ad continue.
				getPackageManager().getInstallerPackageName(splashPackage);
				return false;
			} catch (IllegalArgumentException e) {
			}
		}

		// The stored version is the hashCode of the last downloaded URL. A different URL means the
		// cached image is for another ad.
		if (version != imageUrl.hashCode()) {
			needsDownload = true;
		}
		String tmp = (String) configParams.get("web_embedded");
		// Only "true", "on" or "1" turn embedding on. Any other value, or none, leaves it off.
		if ("true".equals(tmp) || "on".equals(tmp) || "1".equals(tmp)) {
			webEmbedded = true;
		}
		try {
			// Duration is given in seconds, so "8" gives 8000 ms. Missing or non-numeric text falls
			// back to 5000 ms.
			durationMs = Integer.parseInt(String.valueOf(configParams
					.get("duration")).trim()) * 1000;
		} catch (NumberFormatException e) {
			durationMs = 5000;
		}
		try {
			String[] values = String.valueOf(configParams.get("exit_button_position"))
					.split(",");
			// A missing value or fewer than four values leaves the array unchanged. A bad number
			// resets all four to 0.
			if (values != null && values.length >= 4) {
				for (int i = 0; i < 4; i++) {
					exitButtonPosition[i] = Integer
							.parseInt(values[i].trim());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Arrays.fill(exitButtonPosition, 0);
		}
		try {
			String[] values = String.valueOf(configParams.get("ok_button_position"))
					.split(",");
			if (values != null && values.length >= 4) {
				for (int i = 0; i < 4; i++) {
					okButtonPosition[i] = Integer.parseInt(values[i].trim());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Arrays.fill(okButtonPosition, 0);
		}

		return true;
	}

	/**
	 * Refreshes the online config first, then returns false for an empty parameter set before
	 * doing any other check.
	 */
	public static boolean shouldShowAd(Context context) {
		MobclickAgent.updateOnlineConfig(context);
		Map configParams = ConfigParser.parseParams(MobclickAgent
				.getConfigParams(context, "image_ad_params"));
		if (configParams == null || configParams.size() == 0) {
			return false;
		}
		GameApplication app = (GameApplication) context.getApplicationContext();

		String imageUrl = (String) configParams.get("image_url");
		String expire_date = (String) configParams.get("expire_date");
		String now = dateFormat.format(new Date());

		if (!(expire_date == null || "".equals(expire_date))) {
			if (now.compareTo(expire_date) > 0) {
				return false;
			}
		}
		if (TextUtils.isEmpty(imageUrl)) {
			return false;
		}

		String clickUrl = (String) configParams.get("url");
		if (TextUtils.isEmpty(clickUrl)) {
			return false;
		} else if (clickUrl.indexOf("market://") >= 0
				&& !app.isInstalledFromMarket()) {
			return false;
		}
		if (clickUrl.startsWith("market://details?id=")) {
			String splashPackage = clickUrl.substring("market://details?id="
					.length());
			try {
				context.getPackageManager()
						.getInstallerPackageName(splashPackage);
				return false;
			} catch (IllegalArgumentException e) {
			}
		}
		int imageHash = app.getConfig().getImageAdVersion();

		// True only after KenelService has renamed a complete download into place and stored this
		// URL's hash.
		return imageHash == imageUrl.hashCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheDir = app.getConfig().getCacheDir();
		// This becomes an absolute path under the config's cache directory.
		imagePath = cacheDir + File.separator + imagePath;
		boolean ok = loadAdConfig();
		if (!ok) {
			finish();
			return;
		}
		if (needsDownload) {
			// The image is fetched off the main thread, and the view is created at once without
			// waiting for it.
			Thread thread = new Thread(new ImageDownloader(this));
			thread.start();
		}
		this.adView = new ImageAdView(this, this);
		setContentView(adView);
	}

	@Override
	protected void onPause() {
		// The bitmap and the hide timer are released only when the activity is finishing, so they
		// stay usable across an ordinary pause.
		if (isFinishing()) {
			adView.releaseBitmap();
			adView.timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no bitmap loaded, the activity closes instead of waiting, and the hide timer starts
		// only when an image is present.
		if (adView.bitmap != null) {
			adView.scheduleHide();
		} else {
			finish();
		}
	}

}
