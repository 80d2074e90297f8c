package com.peltatra.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The framework's own settings, kept in SharedPreferences. Each construction counts one app start.
 */
public class AppConfig {
	private static final String PREFS = "app_config";
	private final Context context;
	private final SharedPreferences prefs;

	public AppConfig(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putInt("app_starts", getAppStarts() + 1).commit();
	}

	public int getAppStarts() {
		return prefs.getInt("app_starts", 0);
	}

	/**
	 * The time of the last ad list refresh, or -1 when there was none.
	 */
	public long getLastUpdateTime() {
		return prefs.getLong("last_update_time", -1);
	}

	public void setLastUpdateTime(long time) {
		prefs.edit().putLong("last_update_time", time).commit();
	}

	/**
	 * The hash of the image ad URL last downloaded, or -1 when none was.
	 */
	public int getImageAdVersion() {
		return prefs.getInt("image_ad_version", -1);
	}

	public void setImageAdVersion(int version) {
		prefs.edit().putInt("image_ad_version", version).commit();
	}

	public String getCacheDir() {
		return context.getCacheDir().getPath();
	}
}
