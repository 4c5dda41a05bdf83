/*
 * Tests RegistActivity reached from LoginActivity's register link: sending an SMS code, the form's
 * checks, a successful registration and the code button's countdown. Codes are read back from the
 * server with StandIn.inbox, and each run registers a random 139 number so repeated runs do not
 * hit an already registered number. regist, sendCode, submit, register and the countdown check are
 * reused by ResetTest, whose screen has the same field ids.
 */
package com.valvotra.benteacher.activity;

import static com.valvotra.benteacher.activity.LoginTest.click;
import static com.valvotra.benteacher.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;

import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register: RegistActivity as LoginActivity's 快来注册 starts it. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	static String freshMobile() {
		// nextInt(100000000) gives 0 to 99,999,999 and %08d pads to eight digits, e.g. 42 becomes
		// "00000042", so the number is always 11 digits long.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	static Activity regist() {
		Activity login = LoginTest.login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// The intent LoginActivity starts is popped and used to build RegistActivity, so it gets
		// whatever extras the login screen sets.
		login.findViewById(R.id.tv_right1).performClick();
		return Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	/** Types the form; 注册 (or 确定) then waits for the toast. */
	static void submit(Activity a, String code, String pwd, String repeat, String toast) throws Exception {
		type(a, R.id.yanzhengma, code);
		type(a, R.id.mima1, pwd);
		type(a, R.id.mima2, repeat);
		click(a, R.id.btn_zhuce, toast);
	}

	static void sendCode(Activity a, String mobile, String toast) throws Exception {
		type(a, R.id.shoujihao, mobile);
		click(a, R.id.btn_code, toast);
	}

	/** Registers the number with this password through the register screen. */
	static Activity register(String mobile, String pwd) throws Exception {
		Activity a = regist();
		sendCode(a, mobile, "短信验证码已经发送");
		// inbox returns the last code sent to this number, so the code must have been sent just
		// before.
		submit(a, StandIn.inbox(mobile), pwd, pwd, "注册成功");
		return a;
	}

	@Test
	public void registerOpensRuzhu() throws Exception {
		List<String> urls = StandIn.urls();
		String mobile = freshMobile();
		Activity a = register(mobile, "abc123");
		TextView button = (TextView) a.findViewById(R.id.btn_code);
		// The countdown starts from sixty, so shortly after sending the button reads 50 to 59
		// seconds and stays disabled.
		assertTrue(button.getText().toString().matches("5\\d秒") && !button.isEnabled());
		assertTrue(a.isFinishing());
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MyApplication.APP_URL + "user/ruzhu", web.getStringExtra("url"));
		assertEquals("renzheng", web.getStringExtra("renzheng"));
		assertEquals(mobile, a.getSharedPreferences("app", Context.MODE_PRIVATE).getString("mobile", null));
		assertNull(a.getSharedPreferences("app", Context.MODE_PRIVATE).getString("password1", null)); // 记住密码 not ticked
		assertTrue(urls.toString().contains("user/reg") && !urls.toString().matches(".*(pwd|code)=.*")); // in the body
	}

	/** Sends a code, waits out the minute until the button takes taps, sends again: one countdown, a second a step. */
	static void codeAgainCountsDownOnce(Activity a, String mobile) throws Exception {
		sendCode(a, mobile, "短信验证码已经发送");
		// Sixty seconds of looper time end the first countdown so the button takes taps again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		TextView button = (TextView) a.findViewById(R.id.btn_code);
		assertTrue(button.isEnabled());
		sendCode(a, mobile, "短信验证码已经发送");
		// The countdown is measured against wall-clock sleeps; each idle delivers the steps
		// already due.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle(); // the new countdown's first step
		int from = Integer.parseInt(button.getText().toString().replace("秒", ""));
		long start = System.currentTimeMillis();
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		int steps = from - Integer.parseInt(button.getText().toString().replace("秒", ""));
		// Steps may not exceed elapsed whole seconds plus one; a first countdown still running
		// alongside the new one would roughly double the rate, e.g. 8 steps in 4 seconds fails.
		assertTrue(steps + " steps", steps <= (System.currentTimeMillis() - start) / 1000 + 1);
	}

	@Test
	public void codeAgainCountsDownOnce() throws Exception {
		codeAgainCountsDownOnce(regist(), freshMobile());
	}

	@Test
	public void formChecksAndRefusals() throws Exception {
		Activity a = regist();
		sendCode(a, "", "手机号码不能为空");
		sendCode(a, "1380013800", "手机号码输入有误");
		// The seed number is already registered, so the server refuses to send it a code.
		sendCode(a, "13800138000", "该手机号已注册");

		String mobile = freshMobile();
		sendCode(a, mobile, "短信验证码已经发送");
		String code = StandIn.inbox(mobile);
		submit(a, "", "abc123", "abc123", "验证码不能为空！");
		submit(a, code, "", "", "登录密码不能为空");
		// Length bounds: 5 characters is refused here and 17 on the next line, while the
		// 16-character password below passes.
		submit(a, code, "abc12", "abc12", "请输入6-16位登录密码");
		submit(a, code, "abcdefgh12345678x", "abcdefgh12345678x", "请输入6-16位登录密码");
		submit(a, code, "abc123", "", "登录密码不能为空");
		submit(a, code, "abc123", "abc124", "输入密码不相同");
		// Picks a code that cannot equal the real one, so the refusal comes from the code check.
		String wrong = code.equals("000000") ? "111111" : "000000";
		submit(a, wrong, "abcdefgh12345678", "abcdefgh12345678", "验证码错误");
		// No refusal starts an activity or closes the form.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(!a.isFinishing());
	}
}
