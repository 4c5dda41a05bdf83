/*
 * Hosts four tab fragments in one container and switches between them from a bottom bar. onCreate
 * picks the starting tab from the renzheng and fragid extras. initView then builds vgBar and the
 * fragment list in the same order, so index i names both a bar cell and its fragment. Tab clicks
 * replace the fragment and recolour the bar. The back key needs two presses within 2 seconds,
 * tracked by a static flag and handler, before the app exits.
 */
package com.valvotra.benteacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.fragment.DingDanFragment1;
import com.valvotra.benteacher.fragment.HomeFragment1;
import com.valvotra.benteacher.fragment.MineFragment;
import com.valvotra.benteacher.fragment.XiaoxiFragment;
import com.valvotra.benteacher.util.ExampleUtil;
import com.valvotra.benteacher.util.Hint;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static so code outside this class can tell whether the screen is visible; it is true between
	 * onResume and onPause.
	 */
	public static boolean isForeground = false;

	ViewGroup vgBar[];
	ArrayList<Fragment> fragments;
	int index;

	TextView it;
	TextView tt;
	ImageView image_over;
	int screenwidth;
	LinearLayout main_lay;
	private TextView mt;

	FragmentTransaction transaction;

	int currenttab = -1;// 当前选项卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		// This extra must be present, since equals is called on it directly.
		String renzheng = getIntent().getStringExtra("renzheng");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Default tab: "renzheng2" gives 3, "goorderlist" gives 1 and anything else 0, and a
		// fragid extra overrides each; LoginActivity sends "renzheng" without fragid, so the home
		// tab (0) opens.
		if(renzheng.equals("renzheng2") ){
			index = getIntent().getIntExtra("fragid", 3);
		} else if (renzheng.equals("goorderlist")) {
			index =  getIntent().getIntExtra("fragid", 1);
		} else {
			index = getIntent().getIntExtra("fragid", 0);
			
		}
		initView();
		// 不自动灭屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MyApplication.checkUpdate(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;

		// Back always goes to the double-press exit logic and is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication();
			b = false;

		} else {
			b = super.onKeyDown(keyCode, event);

		}
		return b;
	}

	static boolean isExit = false; // 定义一个变量，来标识是否退出
	/**
	 * Runs 2000 ms after a first back press and clears isExit, closing the window for a second
	 * press.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	/**
	 * Example: a first press at t=0 sets isExit and schedules the reset. A second press before t=2
	 * s sleeps 700 ms, opens home and ends the process, while one after that just starts the cycle
	 * again.
	 */
	private void exitApplication() {
		if (isExit) {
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
		} else {
			isExit = true; // 准备退出
			Hint.Short(this, "再按一次返回键退出");
			handler.sendEmptyMessageDelayed(0, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		}
	}

	private void initView() {
		mt = (TextView) this.findViewById(R.id.mt);

		mt.setOnClickListener(this);
		vgBar = new ViewGroup[] { (ViewGroup) this.findViewById(R.id.vg_home),
				(ViewGroup) this.findViewById(R.id.vg_invest),
				(ViewGroup) this.findViewById(R.id.vg_xiaoxi),
				(ViewGroup) this.findViewById(R.id.vg_mine)

		};

		fragments = new ArrayList<Fragment>();
		fragments.add(new HomeFragment1());
		fragments.add(new DingDanFragment1());
		fragments.add(new XiaoxiFragment());
		fragments.add(new MineFragment());

		// The first fragment is committed without addToBackStack, unlike later tab switches.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fg_container, fragments.get(index));
		transaction.commit();
		onSelectFragment(index);
	}

	/**
	 * Each bar cell must hold TextViews at children 0 and 1; the chosen tab gets black_lb and the
	 * rest get topic_content, read as strings and parsed by Color.parseColor, so those resources
	 * need a form it accepts.
	 */
	public void onSelectFragment(int index) {
		for (int i = 0; i < vgBar.length; i++) {
			it = (TextView) vgBar[i].getChildAt(0);
			tt = (TextView) vgBar[i].getChildAt(1);

			String temp;
			if (i == index)
				temp = this.getResources().getString(R.color.black_lb);
			else
				temp = this.getResources().getString(R.color.topic_content);

			it.setTextColor(Color.parseColor(temp));
			tt.setTextColor(Color.parseColor(temp));
		}
	}

	@Override
	public void onClick(View v) {

		if (!v.equals(mt)) {
			for (int i = 0; i < vgBar.length; i++) {
				// Tab cells are found by id, and the loop returns on a match, so only clicks that
				// hit no tab reach onCommonClick.
				if (vgBar[i].getId() == v.getId()) {
					// Both branches hide mt, so any tab click leaves it hidden.
					if (i == 1 || i == 2)
						mt.setVisibility(View.GONE);
					else
						mt.setVisibility(View.GONE);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fg_container, fragments.get(i));
					transaction.addToBackStack(null);
					transaction.commit();

					onSelectFragment(i);
					return;
				}
			}
			MyApplication.onCommonClick(this, v);
		} else {
			// mt opens a web page at APP_URL plus mself/bailmoney.
			Intent intent1 = new Intent(this, WebActivity.class);
			intent1.putExtra("url", MyApplication.APP_URL + "mself/bailmoney");
			startActivity(intent1);
		}

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	};

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private MessageReceiver mMessageReceiver;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	/**
	 * Registers a MessageReceiver for MESSAGE_RECEIVED_ACTION at priority 1000; the field keeps
	 * the instance.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a "message : text" line, plus an "extras : text" line when
			// ExampleUtil.isEmpty reports extras as not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

}
