/*
 * Tests MainActivity's Orders tab, DingDanFragment1, against the server's seed orders: badge
 * counts per label, the list screens they open and each row's links, how its broadcast receivers
 * are registered and dropped, and MyOrderActivity's offline fallback. ordersTab signs in, switches
 * to the tab and waits for the badges to load; receivers counts the receivers registered on the
 * application for the fragments' update action. The offline test relies on order: the list first
 * shows its empty panel, then QiangDanFragment loads orders online and caches them, then the same
 * intent is reopened offline and shows those cached rows.
 */
package com.valvotra.benteacher.fragment;

import static com.valvotra.benteacher.fragment.HomeFragment1Test.assertOpens;
import static com.valvotra.benteacher.fragment.HomeFragment1Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.activity.MainActivity;
import com.valvotra.benteacher.activity.MainActivityTest;
import com.valvotra.benteacher.activity.MyOrderActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Orders tab's badges and the order list (MyOrderActivity) they open. */
@RunWith(RobolectricTestRunner.class)
public class DingDanFragment1Test {

	static MainActivity ordersTab() throws Exception {
		final MainActivity main = MainActivityTest.signedIn("renzheng");
		main.findViewById(R.id.vg_invest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the layout's badges read 0 until the orders are in
		StandIn.await(() -> !"0".equals(text(main.getWindow().getDecorView(), R.id.quanbudingdan_num)));
		// Returns only after the all-orders badge has left 0, so callers read loaded counts.
		return main;
	}

	@Test
	public void badgesCountOrdersByLabelAndOpenTheirList() throws Exception {
		MainActivity main = ordersTab();
		View orders = main.getWindow().getDecorView();
		int[] badges = { R.id.daifuwu_num, R.id.fuwuzhong_num, R.id.fuwuwan_num, R.id.dengdaishenhe_num,
				R.id.tuikuanshouhou_num, R.id.jiaoyiwancheng_num, R.id.wentidingdan_num, R.id.tousujubao_num,
				R.id.quanbudingdan_num };
		String counts = "";
		// Each count is followed by a space, so the joined string ends with one.
		for (int badge : badges) {
			counts += text(orders, badge) + " ";
		}
		// 3 待服务, 2 服务中, 1 交易完成; order 47 (已取消) is in no bucket, yet one of the 7 in 全部订单
		assertEquals("3 2 0 0 0 1 0 0 7 ", counts);
		orders.findViewById(R.id.layout_quanbudingdan).performClick();
		// Reading the intent here also pops it, so the next getNextStartedActivity returns the 待服务
		// list's intent.
		assertEquals(7, ((List<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("dataList")).size());

		orders.findViewById(R.id.layout_daifuwu).performClick();
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The list opened from the 待服务 badge takes this title.
		assertEquals("未约客户", text(list.getWindow().getDecorView(), R.id.title));
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		assertEquals(3, rows.getAdapter().getCount());
		String[] ids = { "41", "44", "46" };
		String[] states = { "未处理", "报价中", "未处理" }; // each order's own s_name
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter inflate a fresh row for each index.
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(states[i], text(row, R.id.xiu));
			row.findViewById(R.id.ll_item).performClick();
			// Each row's two tap targets are checked against detail urls built from order ids 41,
			// 44 and 46.
			assertOpens(list, MyApplication.APP_URL + "mapp/order_detail/" + ids[i]);
			row.findViewById(R.id.yuyuefkehu).performClick();
			assertOpens(list, MyApplication.API_URL + "mapp/order_detail/" + ids[i]); // the row's url
		}
		list.findViewById(R.id.tv_left).performClick();
		assertTrue(list.isFinishing());
	}

	static int receivers(Class<?> type) {
		int n = 0;
		// getReceiversForIntent lists the receivers whose filters match the update action;
		// isInstance keeps only those of the given class.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DingDanFragment1.ACTION_UPDATEUI))) {
			n += type.isInstance(r) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void tabSwitchesKeepOneReceiverAndAnswersAfterLeavingAreDropped() throws Exception {
		StandIn.signIn();
		// Built through a controller, not signedIn, so the activity can be destroyed later in the
		// test.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("renzheng", "renzheng")).setup();
		MainActivity main = controller.get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_menu);
		// A set banner adapter marks the home tab's first load as done before url recording
		// starts.
		StandIn.await(() -> banner.getAdapter() != null);
		// Registered after the home banner loaded, so only later getbanner answers are counted.
		List<String> done = StandIn.urls();
		// Invest, home, invest visits the Orders tab twice; a single receiver afterwards shows the
		// second visit does not add another.
		for (int tab : new int[] { R.id.vg_invest, R.id.vg_home, R.id.vg_invest }) {
			main.findViewById(tab).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
		}
		assertEquals(1, receivers(DingDanFragment1.UpdateUIBroadcastReceiver.class));
		controller.pause().stop().destroy();
		// the Orders tab's banner answers come after the activity is gone
		StandIn.await(() -> done.stream().filter(url -> url.endsWith("mapp/getbanner")).count() == 2);
		// Once the activity is destroyed, receivers of neither fragment remain registered, even
		// after the late answers.
		assertEquals(0, receivers(DingDanFragment1.UpdateUIBroadcastReceiver.class) + receivers(HomeFragment1.UpdateUIBroadcastReceiver.class));
	}

	@Test
	public void offlineOrderListShowsWhatQiangDanFragmentCachedOrTheEmptyPanel() throws Exception {
		MainActivity main = ordersTab();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.layout_daifuwu).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// nothing cached yet: the empty panel, though the badge handed over three orders
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		// The empty panel is visible and the swipe list hidden, though the badge passed three
		// orders in the intent.
		assertEquals(View.VISIBLE, list.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.swipe_container).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches QiangDanFragment at once, so its list view exists before the wait.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QiangDanFragment()).commitNow();
		final ListView cached = (ListView) host.findViewById(R.id.content_view);
		// Waits until QiangDanFragment has loaded orders online, which fills the cache the offline
		// list reads.
		StandIn.await(() -> cached.getAdapter().getCount() > 0);

		shadowOf(cm).setActiveNetworkInfo(null);
		// The same intent, rebuilt offline, now shows the cached rows instead of the empty panel.
		list = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
		assertEquals(cached.getAdapter().getCount(), rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		// The first row's customer and state text come from the cached orders.
		assertEquals("客户:张先生", text(first, R.id.tv2));
		assertEquals("未处理", text(first, R.id.xiu));
	}
}
