/*
 * Lets a user reset their login password by phone. One form button asks user/send_code for a code,
 * and the other posts the number, code and new password to user/reg with type reset. onClick
 * checks connectivity and input before each request. A sent code starts a 60-second countdown on
 * the code button, with Timer ticks applied through the handler. A successful reset saves the new
 * password and user, then opens the login screen.
 */
package com.valvotra.benteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Judge;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.Store;
import com.valvotra.benteacher.view.IconTextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Form fields are read fresh on each click; the String fields below hold the last values read,
	 * not live text.
	 */
	EditText shoujihao, mima1, mima2, yanzhengma;
	String yanzheng;

	Button btn_code, btn_zhuce;

	boolean isRuning;

	String mima11, mima22;
	String phone;

	TextView icon_right;

	Store store;
	IconTextView icon_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_reset);

		Helper.blockTopper(this, "找回密码", true);

		// The preferences-style store is named app and is used after a successful reset to keep
		// the new password.
		store = Store.init(this, "app", Context.MODE_APPEND);

		shoujihao = (EditText) findViewById(R.id.shoujihao);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		mima1 = (EditText) findViewById(R.id.mima1);
		mima2 = (EditText) findViewById(R.id.mima2);

		// A phone input type brings up a numeric keypad for both the number and the verification
		// code.
		shoujihao.setInputType(InputType.TYPE_CLASS_PHONE);
		yanzhengma.setInputType(InputType.TYPE_CLASS_PHONE);

		btn_zhuce = (Button) findViewById(R.id.btn_zhuce);
		btn_code = (Button) findViewById(R.id.btn_code);

		icon_right = (TextView) findViewById(R.id.icon_right);
		icon_back = (IconTextView) findViewById(R.id.icon_back);
		icon_back.setVisibility(View.VISIBLE);

		btn_code.setOnClickListener(this);
		btn_zhuce.setOnClickListener(this);
		icon_right.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// These are read before branching, so every click refreshes them, even a navigation tap;
		// the reset path reads them again anyway.
		phone = shoujihao.getText().toString().trim();
		mima11 = mima1.getText().toString().trim();
		yanzheng = yanzhengma.getText().toString().trim();

		if (v.getId() == R.id.icon_right) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_code) {
			// Checks run in order and show only the first failure: no network, then an empty
			// number, then a number Judge.isMobile rejects.
			if (!Network.isOnline(this))
				Hint.Short(this, "请打开网络");
			else if (phone.length() == 0)
				Hint.Short(this, "手机号码不能为空");
			else if (!Judge.isMobile(phone))
				Hint.Short(this, "手机号码输入有误");
			else {
				// Asks the server to text a reset code; the listener passes the JSON reply to
				// onSmsResponse.
				AmyRequest.from(this).get("user/send_code")
						.param("mobile", phone).param("type", "reset")
						.submit(new AmyJsonListener() {
							public void onResponse(JSONObject response)
									throws JSONException {
								onSmsResponse(response);
							}
						});
			}
		} else if (v.getId() == R.id.btn_zhuce) {
			if (!Network.isOnline(this))
				Hint.Short(this, "请打开网络");
			else
				onResetButtonClick(v);
		} else {
			MyApplication.onCommonClick(this, v);
		}
	}

	private void onSmsResponse(JSONObject response) throws JSONException {
		// The result field is compared as the string true here; on failure the server's data field
		// is shown as the message.
		if (response.getString("result").equals("true")) {
			timerGetcode();
			Hint.Short(this, "短信验证码已经发送");
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	/**
	 * Seconds left on the code button; timerGetcode sets it to 60 and the handler decrements it.
	 */
	int time = 60;

	Timer timer;

	// Counts down on the button once per tick until the code can be requested again
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that built the activity, so the button can be changed here even
		// though the Timer fires on its own thread. The first tick comes at once, so the button
		// first shows 59. On the 60th tick time reaches 0, the label and background are restored
		// and the timer is stopped.
		public void handleMessage(Message msg) {
			time--;
			if (time > 0) {
				btn_code.setText(time + "秒");
			} else {
				btn_code.setText("发送验证码");
				btn_code.setBackgroundResource(R.drawable.button_submit1);
				timer.cancel();
				timer.purge();
			}
		};
	};

	/**
	 * Starts the resend countdown after a code is sent: the button gets the waiting background,
	 * and MyApplication.disableView gets 60000, matching the 60 one-second ticks.
	 */
	void timerGetcode() {
		time = 60;
		btn_code.setBackgroundResource(R.drawable.button_submit11);
		MyApplication.disableView(btn_code, 60000);
		// Cancels an earlier timer so it does not also decrement time alongside the new one.
		if (timer != null)
			timer.cancel();
		timer = new Timer();

		// With zero delay and a 1000 ms period, the handler gets one message per second, starting
		// immediately.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	private void onResetButtonClick(View v) {

		phone = shoujihao.getText().toString().trim();
		mima11 = mima1.getText().toString().trim();
		yanzheng = yanzhengma.getText().toString().trim();
		mima22 = mima2.getText().toString().trim();

		// Validation stops at the first failing rule. The new password must be 6 to 16 characters
		// after trimming, so abc12 (5 characters) or a 17-character entry is rejected. The
		// confirmation must then equal it exactly.
		if (phone.length() == 0)
			Hint.Short(this, "手机号码不能为空");
		else if (!Judge.isMobile(phone))
			Hint.Short(this, "手机号码输入有误");
		else if (yanzheng.length() == 0) {
			Hint.Short(this, "验证码不能为空！");
		} else if (mima11.length() == 0)
			Hint.Short(this, "登录密码不能为空");
		else if (mima11.length() < 6 || mima11.length() > 16)
			Hint.Short(this, "请输入6-16位登录密码");
		else if (mima22.length() == 0)
			Hint.Short(this, "登录密码不能为空");
		else if (!mima22.equals(mima11))
			Hint.Short(this, "输入密码不相同");
		else {
			MyApplication.disableView(v);
			// Posts to user/reg with type reset and this device's JPush registration ID; the reply
			// goes to onResetResponse.
			AmyRequest.from(this).post("user/reg")
					.param("mobile", phone)
					.param("registration_id",
							JPushInterface.getRegistrationID(this))
					.param("pwd", mima11).param("code", yanzheng)
					.param("type", "reset").submit(new AmyJsonListener() {
						public void onResponse(JSONObject response)
								throws JSONException {
							onResetResponse(response);
						}
					});
		}
	}

	private void onResetResponse(JSONObject response) throws JSONException {
		// Here result is read with getBoolean, which accepts a JSON boolean or the strings true
		// and false. On success, the returned userid, mobile and secret become the current user
		// via MyApplication.setUser.
		if (response.getBoolean("result")) {
			JSONObject user = response.getJSONObject("data");
			String userid = user.getString("userid");
			String mobile = user.getString("mobile");
			String secret = user.getString("secret");

			// mima22 equals mima11 at this point, since validation required the two to match.
			store.put("password1", mima22);
			store.commit();

			MyApplication.setUser(userid, mobile, secret);

			Hint.Short(this, "找回成功");

			// Opens login and finishes this screen, so Back does not return to the reset form.
			startLogin();
		} else {
			Hint.Short(this, response.getString("data"));

		}
	}

	private void startLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		this.finish();
	}

	public void getCode() {
		if (!isRuning) {
			isRuning = true;
			new Thread(new Runnable() {

				@Override
				public void run() {

					time = 180;
					while (time > 0) {
						time--;
						runOnUiThread(new Runnable() {
							public void run() {
								btn_code.setText(time + "秒");

								btn_code.setBackgroundResource(R.drawable.button_submit11);

								if (time == 0) {
									btn_code.setBackgroundResource(R.drawable.button_submit1);

									btn_code.setText("发送验证码");
									isRuning = false;
								}
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
}
