package com.peltatra.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What a test needs to play the game's and the servers' parts. */
public class Fixtures {
	/** Served files by path; every request is counted in hits. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private final HttpServer server;

	public Fixtures() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			byte[] body = files.get(path);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Writes an online parameter as the analytics service's console would. */
	public static void param(Context context, String name, String text) {
		context.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
				.putString(name, text).commit();
	}

	/** A small PNG in one colour. */
	public static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** An ad list of two categories, "zeta" before "alpha", as a list server or cache holds it. */
	public String appsJson() {
		return "{\"zeta\":[{\"name\":\"Zed\",\"desc\":\"Z game\",\"action\":\"market://details?id=com.game.zed\","
				+ "\"icon\":\"" + url("/zed.png") + "\"},"
				+ "{\"name\":\"Yak\",\"desc\":\"Y game\",\"pname\":\"com.game.yak\",\"action\":\"http://yak.example/\","
				+ "\"icon\":\"" + url("/yak.png") + "\"}],"
				+ "\"alpha\":[{\"name\":\"Ant\",\"desc\":\"A game\",\"action\":\"market://details?id=com.game.ant\","
				+ "\"icon\":\"" + url("/ant.png") + "\"}]}";
	}

	/** Serves the list and its icons. */
	public void serveAds() {
		files.put("/apps.json", appsJson().getBytes());
		files.put("/zed.png", png(Color.RED));
		files.put("/yak.png", png(Color.GREEN));
		files.put("/ant.png", png(Color.BLUE));
	}

	/** Puts an ad list in the app's cache and starts the app again over it. */
	public static GameApplication startOver(GameApplication app, String json) throws Exception {
		try (FileOutputStream out = app.openFileOutput("apps.json", Context.MODE_PRIVATE)) {
			out.write(json.getBytes());
		}
		app.onCreate();
		return app;
	}
}
