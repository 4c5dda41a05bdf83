/*
 * Runs the login screen and decides at startup whether to skip it. onCreate reads saved
 * credentials from the "app" store: with all three present and a push extra holding a url, it
 * opens WebActivity and stops. Otherwise it starts push and, when online, repeated location fixes,
 * then jumps straight to MainActivity if the saved login flag is "1". The login button validates
 * input and posts user/login, and onLoginResponse saves the password and login flag before making
 * the same jump.
 */
package com.valvotra.benteacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.dialog.ZProgressHUD;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Judge;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.PrefUtils;
import com.valvotra.benteacher.util.Store;
import com.valvotra.benteacher.view.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText editTextPass;
	EditText editTextUser;

	TextView textRegister;
	TextView textForget;
	Button buttonLogin;
	IconTextView icon_right;
	RelativeLayout rl_xuanzhong;
	CheckBox iv_xuanzhong;
	RelativeLayout rl_back;
	boolean checkBox;

	String password;
	String mobile;

	ZProgressHUD progressHUD;
	Store store;
	TextView tv_right1;
	/**
	 * Replaced in onCreate by the stored "login" value; if that lookup throws, it keeps "1", and
	 * auto-login proceeds only when it equals "1".
	 */
	String login = "1";
	/**
	 * Static so other screens can read the last known place; MyLocationListener fills these, or
	 * onCreate sets fixed defaults when offline, leaving district as it was.
	 */
	public static String city = null;

	public static String province = null;
	public static String district = null;

	/**
	 * Created only when onCreate finds the network online; it stays null otherwise.
	 */
	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Helper.blockTopper(this, "登录", true);

		editTextPass = (EditText) findViewById(R.id.text_loginpass);
		editTextUser = (EditText) findViewById(R.id.text_loginuser);
		editTextUser.setInputType(InputType.TYPE_CLASS_PHONE);
		textRegister = (TextView) findViewById(R.id.icon_right);
		textForget = (TextView) findViewById(R.id.text_forget);
		buttonLogin = (Button) findViewById(R.id.btn_login);
		tv_right1 = (TextView) findViewById(R.id.tv_right1);
		tv_right1.setText("快来注册");
		progressHUD = ZProgressHUD.getInstance(this);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.INVISIBLE);
		store = Store.init(this, "app", Context.MODE_APPEND);

		String userid = store.getString("userid");
		String mobile = store.getString("mobile");
		String secret = store.getString("secret");
		try {
			login = store.getString("login");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle bundle = getIntent().getExtras();
		// 已登录且由推送通知打开时，直接跳转到通知中的链接
		if (userid != null && mobile != null && secret != null
				&& bundle != null) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extra != null) {
				// The contains check only screens the text; if it is not valid JSON or has no url
				// key, the parser or getString throws, the exception is caught, and startup falls
				// through to the normal flow.
				if (extra.contains("url")) {
					try {
						JSONObject jsonObject = new JSONObject(extra);
						String url = jsonObject.getString("url");
						Intent i = new Intent(LoginActivity.this,
								WebActivity.class);
						i.putExtra("url", url);
						startActivity(i);
						// finish and return skip the rest of onCreate, so push setup, location and
						// auto-login do not run on this path.
						finish();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Initialises push before the login request later reads its registration id.
		JPushInterface.init(getApplicationContext());
		if (Network.isOnline(this)) {
			mLocationClient = new LocationClient(this); // 声明LocationClient类
			initLocation();
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
		} else {
			province = "安徽省";
			city = "合肥市";
		}

		// Auto-login needs all three saved credentials, a login flag of "1" and a network;
		// startIndex finishes the activity, but onCreate still goes on to wire the views below.
		if (userid != null && mobile != null && secret != null
				&& login != null && login.equals("1")
				&& Network.isOnline(this)) {
			startIndex();

		}
		iv_xuanzhong = (CheckBox) this.findViewById(R.id.iv_xuanzhong);

		// With remember-me ("key0") set, the fields are refilled from the stored password1 and the
		// stored mobile read above (the local variable, not the mobile field).
		if (PrefUtils.getBoolean(this, "key0", false)) {
			iv_xuanzhong.setChecked(true);
			String password1 = store.getString("password1");

			editTextPass.setText(password1);
			editTextUser.setText(mobile);

		}
		iv_xuanzhong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is written to preferences at once, so the next start sees it even
				// without a login.
				saveStateToPref("key0", isChecked);

			}
		});

		tv_right1.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);

	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// A 1000 ms span asks for a fix every second; the client keeps reporting until
		// MyLocationListener stops it.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	private void startIndex() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		// MainActivity requires this extra; the value "renzheng" with no fragid opens its first
		// tab.
		intent.putExtra("renzheng", "renzheng");
		// Clearing the task removes this screen, so back from MainActivity cannot return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
	}

	/**
	 * Called by the request listener, and the HUD is dismissed first on both outcomes. On success,
	 * data is an object with userid, mobile and secret; on failure, data is a message string shown
	 * as a hint.
	 */
	private void onLoginResponse(JSONObject object) throws JSONException {
		progressHUD.dismiss();
		if (object.getBoolean("result")) {
			JSONObject user = object.getJSONObject("data");
			String userid = user.getString("userid");
			String mobile = user.getString("mobile");
			String secret = user.getString("secret");

			// password was captured in onLoginButtonClick; saving it as password1 lets the
			// remember-me path refill it on the next start.
			store.put("password1", password);

			store.put("login", "1");
			store.commit();
			MyApplication.setUser(userid, mobile, secret);
			Hint.Short(LoginActivity.this, "登录成功");
			startIndex();
		} else {
			Hint.Short(LoginActivity.this, object.getString("data"));
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			city = location.getCity();
			province = location.getProvince();
			district = location.getDistrict();
			Store s = MyApplication.store("app");
			s.put("city", city);
			s.put("province", province);
			s.put("district", district);
			s.commit();
			// Once the login screen has closed, this location is the last one it needs.
			if (isFinishing()) {
				mLocationClient.stop();
			}
			System.out.println("====" + province + "====" + city + "====="
					+ district);

		}

	}

	// 登录
	private void onLoginButtonClick(View v) {
		// password goes into the field because onLoginResponse saves it after the reply arrives.
		// Checks run in order: empty mobile, mobile format via Judge.isMobile, then empty
		// password, and the first failure only shows a hint.
		password = editTextPass.getText().toString().trim();
		String username = editTextUser.getText().toString().trim();

		if (username.length() == 0) {
			Hint.Short(this, "手机号码不能为空");
		} else if (!Judge.isMobile(username)) {
			Hint.Short(this, "手机号码输入有误");
		} else if (password.length() == 0) {
			Hint.Short(this, "登录密码不能为空");
		} else {

			MyApplication.disableView(v);

			progressHUD.setMessage("正在登录……");
			progressHUD.setSpinnerType(2);
			progressHUD.show();

			// Posts mobile, pwd and the push registration id to user/login; the JSON reply goes to
			// onLoginResponse.
			AmyRequest.from(this).post("user/login").param("mobile", username)
					.param("pwd", password)
					.param("registration_id", JPushInterface.getRegistrationID(this))
					.submit(new AmyJsonListener() {
						@Override
						public void onResponse(JSONObject object)
								throws JSONException {

							onLoginResponse(object);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			if (!Network.isOnline(this)) {
				Hint.Short(this, "请打开网络");
			} else {
				onLoginButtonClick(v);

			}

		} else if (v.getId() == R.id.text_forget) {
			Intent intent = new Intent(this, ResetActivity.class);
			intent.putExtra("register", false);
			startActivity(intent);

		} else {
			// Every id other than btn_login and text_forget reaches onCommonClick, including
			// tv_right1 after it opens registration, and textRegister, which is bound to
			// R.id.icon_right.
			if (v.getId() == R.id.tv_right1) {
				Intent intent = new Intent(this, RegistActivity.class);
				startActivity(intent);

			}
			MyApplication.onCommonClick(this, v);
		}

	}

	public void saveStateToPref(String key, boolean isCheck) {
		PrefUtils.putBoolean(this, key, isCheck);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled: it sleeps 700 ms on the UI
		// thread, opens the home screen and ends the process with System.exit; other keys return
		// false without calling super.
		boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 返回桌面操作：
			try {
				Thread.sleep(700);

			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			System.exit(0);
			b = true;

		}

		return b;

	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	};

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	};
}
