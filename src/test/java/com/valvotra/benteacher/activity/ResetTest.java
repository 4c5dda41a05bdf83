/*
 * Tests ResetActivity reached from the login screen's forgot-password link, reusing RegistTest's
 * form helpers because the screen uses the same field ids. A fresh number is registered first, its
 * password is reset with an SMS code read from the server, and the login screen the reset returns
 * to then shows the old password refused and the new one accepted. The countdown test repeats
 * RegistTest's check against the seed number, which is registered.
 */
package com.valvotra.benteacher.activity;

import static com.valvotra.benteacher.activity.LoginTest.signIn;
import static com.valvotra.benteacher.activity.RegistTest.sendCode;
import static com.valvotra.benteacher.activity.RegistTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reset password: ResetActivity as LoginActivity's 忘记密码 starts it. */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {

	static Activity reset() {
		Activity login = LoginTest.login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.text_forget).performClick();
		return Robolectric.buildActivity(ResetActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void newPasswordSignsInOldOneNoLonger() throws Exception {
		StandIn.start();
		String mobile = RegistTest.freshMobile();
		shadowOf(RegistTest.register(mobile, "old123")).getNextStartedActivity(); // its WebActivity

		List<String> urls = StandIn.urls();
		Activity a = reset();
		// A fresh random number is not registered, so the server refuses to send a code.
		sendCode(a, RegistTest.freshMobile(), "该手机号未注册");
		sendCode(a, mobile, "短信验证码已经发送");
		submit(a, StandIn.inbox(mobile), "new456", "new456", "找回成功");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// Builds the login screen from the exact intent the reset started.
		Activity again = LoginTest.login(next);
		// LoginTest.signIn returns null when nothing starts, so the old password is now refused.
		assertNull(signIn(again, mobile, "old123", "密码错误"));
		Intent main = signIn(again, mobile, "new456", "登录成功");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(urls.toString().contains("user/reg") && !urls.toString().matches(".*(pwd|code)=.*")); // in the body
	}

	@Test
	public void codeAgainCountsDownOnce() throws Exception {
		StandIn.start();
		// The seed number is used because the reset screen only sends codes to registered numbers.
		RegistTest.codeAgainCountsDownOnce(reset(), LoginTest.SEED);
	}
}
