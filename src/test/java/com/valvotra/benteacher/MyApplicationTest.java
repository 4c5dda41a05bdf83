package com.valvotra.benteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.valvotra.benteacher.activity.MainActivity;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.net.CacheUtil;
import com.valvotra.benteacher.network.AmyRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * MyApplication against the running stand-in: JSON and image requests through AmyRequest, the
 * user's headers, tagged views opening WebActivity, and MainActivity's update check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyApplicationTest {

	Activity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	JSONObject get(AmyRequest request) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		request.submit(answer::set);
		StandIn.await(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void jsonRequestCarriesParamsAndUserHeaders() throws Exception {
		JSONObject login = get(AmyRequest.from(activity).get("user/login")
				.param("mobile", "13800138000").param("pwd", "123456"));
		assertTrue(login.toString(), login.getBoolean("result"));
		JSONObject user = login.getJSONObject("data");
		MyApplication.setUser(user.getString("userid"), user.getString("mobile"), user.getString("secret"));

		JSONObject self = get(AmyRequest.from(activity).get("mself/index"));
		assertTrue(self.toString(), self.getBoolean("result"));
		assertEquals("王师傅", self.getJSONObject("data").getString("nickname"));
	}

	@Test
	public void noSavedUserSendsNoUserHeaders() throws Exception {
		Map<String, String> headers = MyApplication.headers(null);
		assertFalse(headers.containsKey("userid"));
		assertFalse(headers.containsKey("secret"));
		JSONObject self = get(AmyRequest.from(activity).get("mself/index"));
		assertFalse(self.getBoolean("result"));
	}

	@Test
	public void listenerThrowingJSONExceptionIsLogged() throws Exception {
		AtomicBoolean called = new AtomicBoolean();
		AmyRequest.from(activity).get("mapp/version").submit(json -> {
			called.set(true);
			json.getString("no such key");
		});
		StandIn.await(called::get);
		assertTrue(ShadowLog.getLogsForTag("MyApplication").stream()
				.anyMatch(log -> log.throwable instanceof JSONException));
	}

	@Test
	public void imageRequestGivesServedBitmap() throws Exception {
		AtomicReference<Bitmap> image = new AtomicReference<>();
		AmyRequest.from(activity).get(MyApplication.APP_URL + "img/head.png").submits(image::set);
		StandIn.await(() -> image.get() != null);
		assertEquals(32, image.get().getWidth());
		assertEquals(0xff9999cc, image.get().getPixel(16, 16));
	}

	@Test
	public void taggedViewOpensWebActivity() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("renzheng", "renzheng")).setup().get();
		View v = new View(main);
		v.setTag("WWW@mapp/order_detail/42");
		main.onClick(v);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:8765/mapp/order_detail/42", web.getStringExtra("url"));
	}

	@Test
	public void updateCheckOffersNewerVersionOnly() throws Exception {
		Intent start = new Intent().putExtra("renzheng", "renzheng");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		StandIn.await(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		Button confirm = (Button) found(dialog, "更新");
		confirm.performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(CacheUtil.download_apk_url, download.getDataString());
		assertFalse(dialog.isShowing());

		// The app's own version 5 is newer than the stand-in's 2: nothing shows.
		ShadowDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.valvotra.benteacher").versionCode = 5;
		AtomicBoolean answered = new AtomicBoolean();
		MyApplication.getHttpQueue().addRequestFinishedListener(
				r -> answered.compareAndSet(false, r.getUrl().contains("mapp/version")));
		Robolectric.buildActivity(MainActivity.class, start).setup();
		StandIn.await(answered::get);
		assertNull(updateDialog());
	}

	static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && found(d, "最新版本：1.1") != null) {
				return d;
			}
		}
		return null;
	}

	static View found(Dialog d, String text) {
		ArrayList<View> views = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.isEmpty() ? null : views.get(0);
	}
}
