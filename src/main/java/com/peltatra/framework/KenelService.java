/*
 * Runs as a started service that refreshes the ad data. onStart reads json_hour from the Umeng
 * "base_params" online config and compares the refresh window with the last update time. When the
 * window has passed, it runs itself on a new thread: it downloads the image ad if its URL changed,
 * then, guarded by a .lock file in netImageDir, fetches the ad list from json_url. It loads the
 * list into GameApplication, downloads any missing icons and writes the cache. Every exit from run
 * records the update time and stops the service. When the window has not passed, onStart either
 * kills the process or stops the service.
 */
package com.peltatra.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.peltatra.framework.moreexchange.cache.BitmapCache;
import com.peltatra.framework.moreexchange.model.AdItem;
import com.peltatra.framework.util.ConfigParser;
import com.peltatra.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class KenelService extends Service implements Runnable {
	GameApplication application;
	boolean fetching = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		application = (GameApplication) getApplicationContext();

		Map configParams = ConfigParser.parseParams(MobclickAgent
				.getConfigParams(this, "base_params"));

		String json_hour = (String) configParams.get("json_hour");
		// The default window is 2 minutes (120,000 ms). json_hour "3" replaces it with 10,800,000
		// ms.
		long defaultTime = 2 * 60 * 1000L;
		if (!TextUtils.isEmpty(json_hour) && json_hour != null) {
			try {
				defaultTime = Long.parseLong(json_hour) * 3600L * 1000L;
			} catch (NumberFormatException e) {

			}
		}
		long lastUpdatetime = application.getConfig().getLastUpdateTime();
		long now = System.currentTimeMillis();
		Log.i("KenelService", "config value is " + defaultTime);

		if (lastUpdatetime < 0 || now - lastUpdatetime > defaultTime) {
			Log.i("KenelService", "FetchDataReceiver start.....");
			Thread thread = new Thread(this);
			thread.start();
		} else {
			Log.i("KenelService", "lastUpdatetime:" + (now - lastUpdatetime)
					+ ",stop self....");
			// Killing its own pid ends the process, so stopSelf is reached only when killOnStop is
			// false.
			if (application.killOnStop) {
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
			stopSelf();
		}

	}

	private void downloadImageAd() {
		boolean needsDownload = false;
		// The version stays -1 when there is no image URL, and in that case nothing is downloaded.
		int version = -1;
		Map configParams = ConfigParser.parseParams(MobclickAgent
				.getConfigParams(this, "image_ad_params"));
		String imageUrl = (String) configParams.get("image_url");

		String cacheDir = application.getConfig().getCacheDir();
		String imagePath = cacheDir + File.separator + "image_ad.jpg";
		File f = new File(imagePath);
		if (!f.exists()) {
			needsDownload = true;
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			version = application.getConfig().getImageAdVersion();
			int serverVersion = imageUrl.hashCode();

			Logger.log("localVersion:" + version + ",server:" + serverVersion);

			// The stored version is the hashCode of the last downloaded URL, so any change to the
			// URL text forces a new download.
			if (version == serverVersion) {

			} else {
				needsDownload = true;
			}
			if (needsDownload) {
				HttpURLConnection connection = null;
				FileOutputStream fos = null;
				try {
					Logger.log("fetch image ad to run...");
					File tmp = new File(cacheDir + File.separator
							+ "image_ad_tmp.jpg");
					// The temporary file is cleared first, so a partial file from an earlier
					// failed run isn't reused.
					if (tmp.exists()) {
						tmp.delete();
					}
					URL url = new URL(imageUrl);
					connection = (HttpURLConnection) url.openConnection();
					InputStream stream = connection.getInputStream();

					fos = new FileOutputStream(cacheDir
							+ File.separator + "image_ad_tmp.jpg");
					byte[] cache = new byte[1024];
					int len = -1;
					while ((len = stream.read(cache)) != -1) {
						fos.write(cache, 0, len);
					}
					fos.flush();
					fos.close();
					stream.close();
					try {
						File newFile = new File(cacheDir, "image_ad_tmp.jpg");
						// The image is written to a temporary name and renamed only after the full
						// stream is read. The version is stored after that, so
						// ImageAdActivity.shouldShowAd accepts the ad only once a full image is in
						// place.
						newFile.renameTo(new File(imagePath));
						application.getConfig().setImageAdVersion(imageUrl.hashCode());
					} catch (Exception e) {

						e.printStackTrace();
					}
				} catch (Exception e) {

					e.printStackTrace();

				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					NetworkUtil.closeQuietly(fos);
				}
			}
		}
	}

	private void downloadNetFile(String url) {
		HttpURLConnection connection = null;
		FileOutputStream fos = null;
		try {

			URL mURL = new URL(url);
			connection = (HttpURLConnection) mURL.openConnection();
			InputStream stream = connection.getInputStream();

			// The file name "net-" plus the URL's hashCode matches the key that run checks in
			// BitmapCache.
			fos = new FileOutputStream(
					GameApplication.netImageDir + File.separator + "net-"
							+ url.hashCode());
			byte[] cache = new byte[1024];
			int len = -1;
			while ((len = stream.read(cache)) != -1) {
				fos.write(cache, 0, len);
			}
			fos.flush();
			fos.close();
			stream.close();

		} catch (Exception e) {
			// a failed download is skipped silently
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			NetworkUtil.closeQuietly(fos);
		}
	}


	@Override
	public void run() {
		try {
			// This return and the others still pass through the finally block, so the update time
			// is recorded and the service stops even with no network.
			if (!NetworkUtil.isNetworkAvailable(KenelService.this)) {
				return;
			}
			// Keeps a second run on the same service object, even one started at the same moment,
			// from starting another fetch.
			synchronized (this) {
				if (fetching) {
					return;
				}
				fetching = true;
			}
			downloadImageAd();
			boolean needsToFetch = true;
			File file = new File(GameApplication.netImageDir + File.separator
					+ ".lock");
			// a lock file older than 30 minutes is treated as stale
			if (file.exists()) {
				// 1,800,000 ms is 30 minutes. A younger lock means another fetch is treated as
				// running, and this run skips the list fetch.
				if (System.currentTimeMillis() - file.lastModified() < 1800000L) {
					needsToFetch = false;
				} else {
					file.delete();
				}
			}
			// This run creates the lock when none exists, and deletes it on each exit path of the
			// fetch below.
			if (!file.exists()) {

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (needsToFetch) {
				HttpURLConnection connection = null;

				fetching = true;
				// The online config is refreshed before json_url is read, so the latest list
				// address is used.
				MobclickAgent.updateOnlineConfig(KenelService.this);
				Map configParams = ConfigParser
						.parseParams(MobclickAgent.getConfigParams(this,
								"base_params"));

				if (!NetworkUtil.isNetworkAvailable(KenelService.this)) {
					file.delete();
					return;
				}
				String json_url = (String) configParams.get("json_url");

				StringBuilder sb = new StringBuilder();

				try {
					URL url = new URL(json_url);
					connection = (HttpURLConnection) url.openConnection();
					InputStream stream = connection.getInputStream();
					Scanner sc = new Scanner(stream);
					while (sc.hasNextLine()) {
						sb.append(sc.nextLine());
					}
					// Scanner ends quietly on a read error, such as a connection dropped midway.
					if (sc.ioException() != null) {
						throw sc.ioException();
					}
					sc.close();
				} catch (Exception e) {
					// A failed fetch keeps the cached list; the lock goes as after a fetch.
					e.printStackTrace();
					file.delete();
					return;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}

				// The list is loaded before the icons are downloaded, so actionsByKey already
				// holds the new items when they are walked below.
				application.loadActions(sb.toString());
				Set set = application.getActionsByKey().entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					List list = (List) entry.getValue();
					for (int i = 0; i < list.size(); i++) {
						AdItem adItem = (AdItem) list.get(i);
						// An icon is fetched only when it isn't in BitmapCache and no other thread
						// has marked it in downloadingUrls. The mark is removed after the
						// synchronous download.
						if (BitmapCache
								.get("net-" + adItem.icon.hashCode()) == null
								&& !GameApplication.downloadingUrls.containsKey("net-"
										+ adItem.icon.hashCode())) {
							GameApplication.downloadingUrls.put(
									"net-" + adItem.icon.hashCode(), true);
							Logger.log("fetch:" + adItem.icon);
							downloadNetFile(adItem.icon);
							GameApplication.downloadingUrls.remove("net-"
									+ adItem.icon.hashCode());
						}
					}
				}
				// The cache is written only after a successful fetch, so the next app start loads
				// this list.
				application.writeCache(sb.toString());

				file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Recording the time on every exit, including skipped and failed fetches, makes
			// onStart wait a full window before the next attempt.
			application.getConfig().setLastUpdateTime(System.currentTimeMillis());
			stopSelf();
		}
	}
}
