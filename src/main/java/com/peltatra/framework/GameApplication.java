/*
 * Serves as the app's Application object and keeps the ad list that the other classes read.
 * onCreate builds the config, sets the static instance, records every installed package name and
 * whether any of them came from the Play Store installer, checks the manifest for Airpush parts,
 * and loads the cached ad list from apps.json. loadActions parses a JSON object whose keys map to
 * arrays of items. It sorts the keys with KeyOrderComparator and fills actionsByKey, actions and
 * sortedKeys. KenelService fetches fresh JSON, passes it to loadActions, then stores it with
 * writeCache for the next start.
 */
package com.peltatra.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.peltatra.framework.json.JsonArray;
import com.peltatra.framework.json.JsonObject;
import com.peltatra.framework.json.parser.JsonException;
import com.peltatra.framework.json.parser.JsonParser;
import com.peltatra.framework.moreexchange.model.AdItem;
import com.peltatra.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class GameApplication extends Application {

	/**
	 * Set in onCreate. collectStats, isConfigExpired and loadActions reach the config and the
	 * action map through it, so they need onCreate to have run first.
	 */
	private static GameApplication instance;
	private AppConfig config;

	public static String netImageDir = Environment
			.getExternalStorageDirectory().getPath() + "/netimages";

	private boolean installedFromMarket = false;
	/**
	 * Runs when the instance is constructed and creates the external netimages folder that
	 * KenelService writes icons and its lock file into.
	 */
	boolean dirsCreated = new File(netImageDir).mkdirs();
	public String airpushName = null;
	public static String flashPlayerPackage = "com.adobe.flashplayer";
	public static String airPackage = "com.adobe.air";
	public static String marketPackage = "com.android.vending";

	/**
	 * Gives the date and hour with no minutes, so click_time in collectStats has hour precision.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH");


	/**
	 * Maps each package name to itself and is used only as a set by hasInstalledPackage.
	 */
	private Map installedPackages = new HashMap();
	/**
	 * Insertion order is kept, so iterating it after loadActions follows the sorted key order.
	 */
	private Map actionsByKey = new LinkedHashMap();
	/**
	 * loadActions adds items here without clearing it first, and skips an item that AdItem's
	 * equals matches to one already in the list.
	 */
	private List actions = new ArrayList();
	private List sortedKeys = new ArrayList();

	public static Map downloadingUrls = new HashMap();

	public static boolean killOnStop = true;

	/**
	 * If the package lookup throws, no key has been added yet, so the returned map is empty rather
	 * than partial.
	 */
	public static Map collectStats(Context context) {
		Map map = new HashMap();

		try {
			map.put("version_name", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
			map.put("device_name", Build.MODEL);
			map.put("language_name", Locale.getDefault().getDisplayName());
			// Concatenating with "" turns the start count into text, because the map holds only
			// strings.
			map.put("app_starts", instance.getConfig().getAppStarts() + "");
			map.put("click_time", dateFormat.format(new Date()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return map;
	}

	// The Airpush name is only set when its activity, service and both
	// manifest keys are all present.
	private void detectAirpush() {
		try {
			// Activities, services and meta-data come from three separate PackageManager queries,
			// each with its own flag.
			PackageManager pm = getPackageManager();
			PackageInfo pkginfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			boolean smartWallPresent = false;
			boolean optinPresent = false;
			if (pkginfo.activities != null) {
				for (ActivityInfo actinfo : pkginfo.activities) {
					if (actinfo.name.endsWith("SmartWallActivity")) {
						smartWallPresent = true;
					}

					if (actinfo.name.endsWith("OptinActivity")) {
						optinPresent = true;

						break;
					}
				}
			}
			boolean serviceExistsPushService = false;
			String airpush = "";
			pkginfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SERVICES);
			if (pkginfo.services != null) {
				for (ServiceInfo serviceInfo : pkginfo.services) {
					if (serviceInfo.name.endsWith("PushService")) {
						serviceExistsPushService = true;
						// A service named "x.y.PushService" gives the prefix "x.y.", so airpush
						// becomes "x.y.Airpush".
						int pos = serviceInfo.name.indexOf("PushService");
						String tmp = serviceInfo.name.substring(0, pos);
						airpush = tmp + "Airpush";

						break;
					}
				}
			}
			boolean apiKey = false;
			boolean appId = false;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo.metaData != null) {
				Iterator<String> it = appInfo.metaData.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					// Keys are matched by suffix only, so any prefix before APIKEY or APPID is
					// accepted.
					if (key.endsWith("APIKEY")) {
						apiKey = true;
					}
					if (key.endsWith("APPID")) {
						appId = true;
					}
				}
			}
			if (optinPresent && serviceExistsPushService
					&& appId && apiKey) {
				airpushName = airpush;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String readCache() {
		// If apps.json is missing, Scanner throws FileNotFoundException and the empty string is
		// returned.
		String result = "";
		File file = this.getFileStreamPath("apps.json");
		if (file != null) {
			try {
				Scanner sc = new Scanner(file);
				StringBuilder sb = new StringBuilder();
				while (sc.hasNextLine()) {
					// Lines are joined with no separator, which still gives valid JSON as long as
					// no string value spans two lines.
					sb.append(sc.nextLine());
				}
				result = sb.toString();
				System.out.println("read from cache.....");
				sc.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public synchronized void writeCache(String json) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the whole file on each call. The method is synchronized, so
			// two writers can't interleave.
			out = this.openFileOutput("apps.json", MODE_PRIVATE);
			try {
				out.write(json.getBytes());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				NetworkUtil.closeQuietly(out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void addAction(String key, AdItem adItem) {
		// Null items are dropped. The first item for a key creates that key's list, and later
		// items are appended to it.
		if (adItem != null) {
			if (!actionsByKey.containsKey(key)) {
				List list = new ArrayList();
				list.add(adItem);
				actionsByKey.put(key, list);
			} else {
				((List) actionsByKey.get(key)).add(adItem);
			}
		}
	}

	public boolean isConfigExpired(String json_hour, long defaultTime) {

		if (!TextUtils.isEmpty(json_hour) && json_hour != null) {
			try {
				// The value is read as hours. "6" gives 6 × 3,600,000 = 21,600,000 ms, and text
				// that isn't a number keeps the caller's default.
				defaultTime = Long.parseLong(json_hour) * 3600L * 1000L;
			} catch (NumberFormatException e) {

			}
		}
		long lastUpdatetime = instance.getConfig().getLastUpdateTime();

		long now = System.currentTimeMillis();
		Log.i("KenelService", "====config value is ====" + defaultTime);

		// With a 6-hour window and a last update 7 hours ago, 25,200,000 > 21,600,000, so the
		// config counts as expired.
		if (lastUpdatetime < 0 || now - lastUpdatetime > defaultTime) {
			return true;
		}

		return false;
	}

	public Map getActionsByKey() {
		return actionsByKey;
	}

	public synchronized void loadActions(String json) {
		try {
			JsonParser jsParser = new JsonParser();
			// Parsing happens before the clear, so a JsonException leaves the previous actions in
			// place.
			JsonObject jsonResult = (JsonObject) jsParser.parse(json);
			instance.getActionsByKey().clear();
			if (jsonResult != null) {
				Set set = jsonResult.keySet();
				Iterator iterator = set.iterator();
				List list = new ArrayList();
				while (iterator.hasNext()) {
					String next = (String) iterator.next();
					if (next != null && next.trim().length() != 0) {
						list.add(next);
					} else {
						// Blank keys are removed from the parsed object as well as being kept out
						// of the sort.
						iterator.remove();
					}
				}
				Collections.sort(list, new KeyOrderComparator(this, json));
				// sortedKeys is replaced only when at least one non-blank key exists, so an empty
				// object keeps the old key order.
				if (list.size() > 0) {
					sortedKeys = list;
					for (int k = 0; k < sortedKeys.size(); k++) {
						JsonArray jsArray = (JsonArray) jsonResult
								.get((String) sortedKeys.get(k));
						if (jsArray != null && jsArray.size() > 0) {
							for (int i = 0; i < jsArray.size(); i++) {
								JsonObject jsonObj = (JsonObject) jsArray
										.get(i);
								AdItem item = new AdItem();

								item.action = (String) jsonObj.get("action");
								item.name = (String) jsonObj.get("name");
								item.packageName = (String) jsonObj
										.get("pname");
								if (TextUtils.isEmpty(item.packageName)) {
									if (item.action != null
											&& item.action
													.startsWith("market://details?id=")) {
										item.packageName = item.action
												.substring("market://details?id="
														.length());
									}
								}
								item.icon = (String) jsonObj.get("icon");
								item.desc = (String) jsonObj.get("desc");

								addAction((String) sortedKeys.get(k), item);

								if (!actions.contains(item)) {
									actions.add(item);
								}
							}
						}
					}
				}

			}

		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public List getSortedKeys() {
		return sortedKeys;
	}

	public boolean hasInstalledPackage(String packageName) {
		return installedPackages.get(packageName) != null;
	}

	public List getActions() {
		return actions;
	}

	public AppConfig getConfig() {
		return config;
	}

	public boolean isInstalledFromMarket() {
		return installedFromMarket;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		this.config = new AppConfig(getApplicationContext());

		// The instance must be set before loadActions runs at the end of onCreate, because
		// loadActions clears the map through it.
		instance = this;

		List packages = getPackageManager().getInstalledPackages(0);
		for (int k = 0; k < packages.size(); k++) {
			PackageInfo pi = (PackageInfo) packages.get(k);
			installedPackages.put(pi.packageName, pi.packageName);

			try {
				// After one package is found with the Play Store installer, the remaining packages
				// skip the installer lookup.
				if (!installedFromMarket) {
					String marketName = getPackageManager()
							.getInstallerPackageName(pi.packageName);
					if (GameApplication.marketPackage.equals(marketName)) {
						installedFromMarket = true;
					}
				}
			} catch (Exception e) {

			}
		}
		detectAirpush();
		loadActions(this.readCache());
	}

}
