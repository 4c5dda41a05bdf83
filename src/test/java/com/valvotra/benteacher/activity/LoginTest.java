/*
 * Drives LoginActivity under Robolectric against the local HTTP server StandIn starts, checking
 * the form's refusals, a real sign-in, the "app" SharedPreferences it writes, automatic sign-in,
 * push links and location. The helpers build on each other: login builds the activity, type fills
 * one field, click waits out two seconds of looper time, taps and waits for an expected toast, and
 * signIn chains them and returns the next started intent or null. The preferences persist across
 * steps within one test, so order matters: the remembered-password tap must come before the
 * offline relaunch that reads the filled form. The Hefei shadow replaces Geocoder so every fix
 * resolves to one fixed address.
 */
package com.valvotra.benteacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, auto sign-in, push link and location: LoginActivity as SplashToActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Same number StandIn.signIn logs in with; the server's seed user accepts password 123456 for
	 * it.
	 */
	static final String SEED = "13800138000";
	Context app;

	@Before
	public void setUp() throws Exception {
		// start returns at once when port 8765 already answers, so only the first test in a run
		// waits for the server to come up.
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and anything
	 * it posts in those callbacks is already queued.
	 */
	static Activity login(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	Activity login() {
		return login(new Intent(app, LoginActivity.class));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for this toast. */
	static void click(Activity a, int id, String toast) throws Exception {
		// Clearing old toasts first stops the wait from matching an identical toast left by an
		// earlier click.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
		a.findViewById(id).performClick();
		// await idles the main looper in a loop and throws AssertionError if the toast has not
		// appeared within ten seconds.
		StandIn.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent signIn(Activity a, String mobile, String pwd, String toast) throws Exception {
		type(a, R.id.text_loginuser, mobile);
		type(a, R.id.text_loginpass, pwd);
		click(a, R.id.btn_login, toast);
		// getNextStartedActivity pops the oldest unread started intent, so null means the click
		// started nothing, and the same intent is never returned twice.
		return shadowOf(a).getNextStartedActivity();
	}

	SharedPreferences store() {
		return app.getSharedPreferences("app", Context.MODE_PRIVATE);
	}

	@Test
	public void signIn() throws Exception {
		// The listener must be in place before the activity is built so the login request's url is
		// recorded.
		List<String> urls = StandIn.urls();
		Activity a = login();
		// Each of these first three inputs is refused locally and no activity starts.
		assertNull(signIn(a, "", "123456", "手机号码不能为空"));
		assertNull(signIn(a, "23800138000", "123456", "手机号码输入有误"));
		assertNull(signIn(a, SEED, "", "登录密码不能为空"));
		assertNull(ShadowDialog.getLatestDialog()); // nothing was sent

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app's connectivity check see no network; the saved info
		// is restored two steps later.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(signIn(a, SEED, "123456", "请打开网络"));
		shadowOf(cm).setActiveNetworkInfo(online);

		assertNull(signIn(a, SEED, "654321", "密码错误"));
		// getLatestDialog being non-null proves this attempt did show a dialog; after the refusal
		// it is dismissed and the screen stays open.
		assertTrue(!a.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(store().getString("userid", null));

		Intent main = signIn(a, SEED, "123456", "登录成功");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// "1" is the userid the server returns for the seed user.
		assertEquals("1", store().getString("userid", null));
		assertEquals(SEED, store().getString("mobile", null));
		assertTrue(store().getString("secret", "").length() > 0);
		assertEquals("123456", store().getString("password1", null));
		assertEquals("1", store().getString("login", null));
		assertTrue(urls.toString().contains("user/login") && !urls.toString().contains("pwd=")); // in the body
	}

	@Test
	public void savedUserSignsInAgainAndRememberedFormIsFilled() throws Exception {
		Activity a = login();
		// Without this tick password1 is not saved, as RegistTest asserts, and the offline form
		// below would stay empty.
		a.findViewById(R.id.iv_xuanzhong).performClick(); // 记住密码
		signIn(a, SEED, "123456", "登录成功");

		// With login "1" and a saved user in the store, a fresh LoginActivity goes to MainActivity
		// with no tap.
		Activity again = login();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the automatic sign-in starts nothing; instead the form is filled from the saved
		// mobile and password1.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = login();
		assertNull(shadowOf(offline).getNextStartedActivity());
		assertEquals(SEED, ((TextView) offline.findViewById(R.id.text_loginuser)).getText().toString());
		assertEquals("123456", ((TextView) offline.findViewById(R.id.text_loginpass)).getText().toString());
	}

	@Test
	public void pushOpensItsLink() throws Exception {
		signIn(login(), SEED, "123456", "登录成功");
		// The extra is hand-built JSON like a push payload; since the user is signed in, the
		// activity opens WebActivity with that url rather than MainActivity.
		String url = MyApplication.APP_URL + "mapp/news";
		Intent push = new Intent(app, LoginActivity.class)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}");
		Activity a = login(push);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
		assertTrue(a.isFinishing());
	}

	/** The device's geocoder: every fix lies in 合肥市. */
	@Implements(Geocoder.class)
	public static class Hefei {
		/**
		 * Ignores its arguments and always returns one address, whatever the fix.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("安徽省");
			address.setLocality("合肥市");
			address.setSubLocality("蜀山区");
			return Arrays.asList(address);
		}
	}

	/**
	 * Seeds a last known GPS fix so the activity has a location to geocode as soon as it starts.
	 */
	void fixInHefei() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.86);
		fix.setLongitude(117.28);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	@Config(shadows = Hefei.class)
	public void locationIsStoredAndHomeShowsTheCity() throws Exception {
		fixInHefei();
		Activity a = login();
		// Geocoding answers arrive later, so the test waits for district before checking all three
		// fields.
		StandIn.await(() -> store().getString("district", null) != null);
		assertEquals("安徽省", store().getString("province", null));
		assertEquals("合肥市", store().getString("city", null));
		assertEquals("蜀山区", store().getString("district", null));

		Intent main = signIn(a, SEED, "123456", "登录成功");
		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TextView title = (TextView) home.findViewById(R.id.fg_container).findViewById(R.id.title);
		// The home title shows the city without its final 市: "合肥市" becomes "合肥".
		assertEquals("合肥", title.getText().toString());
	}

	@Test
	@Config(shadows = Hefei.class)
	public void locationStopsWithTheLoginScreen() throws Exception {
		fixInHefei();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class)).setup();
		signIn(c.get(), SEED, "123456", "登录成功");
		c.pause().stop().destroy();
		// Clearing city before idling means any city found afterwards was written after the screen
		// was destroyed.
		store().edit().remove("city").commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(store().getString("city", null)); // a fix after sign-in is still stored
		store().edit().remove("city").commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(store().getString("city", null)); // then nothing locates or writes
	}
}
