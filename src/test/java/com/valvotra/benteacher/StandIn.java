package com.valvotra.benteacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvotra.benteacher.util.Store;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Test helper: starts the stand-in server (stubs/server/server.py) once for all tests, reads its
 * phone inbox, and waits for the app's answers while idling the paused main looper.
 */
public class StandIn {

	static final String BASE = "http://localhost:8765/";
	static Process server;

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		server = new ProcessBuilder("python3", "stubs/server/server.py").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	static boolean answers() {
		try (Socket s = new Socket("localhost", 8765)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The seed user signed in, as LoginActivity leaves the "app" store. */
	public static void signIn() throws Exception {
		start();
		JSONObject user = get("user/login?mobile=13800138000&pwd=123456").getJSONObject("data");
		MyApplication.setUser(user.getString("userid"), user.getString("mobile"), user.getString("secret"));
		Store store = MyApplication.store("app");
		store.put("login", "1");
		store.commit();
	}

	/** The urls of the app's requests from now on, each added once its answer is handled. */
	public static List<String> urls() {
		final List<String> urls = new ArrayList<String>();
		MyApplication.getHttpQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
		return urls;
	}

	/** The last SMS code the stand-in sent to this phone. */
	public static String inbox(String mobile) throws Exception {
		return get("stub/inbox?mobile=" + mobile).getString("data");
	}

	public static JSONObject get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static File screenshotDir() {
		File dir = new File("target/screens");
		dir.mkdirs();
		return dir;
	}
}
