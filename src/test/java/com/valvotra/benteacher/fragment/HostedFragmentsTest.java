/*
 * Hosts single fragments in a bare FragmentActivity and checks their lists, links, refresh
 * spinners, failure handling and offline cache. host adds a fragment synchronously. page waits
 * until a DingdanFragment list of the chosen kind has a view. rows reduces the list's laid-out
 * children to "客户:<kh> <status>" strings joined by commas, or "" when the hint shows. Server
 * answers are injected through each list's onPoolLoad, called by reflection on the classes in
 * KINDS. Network loss is simulated by clearing the shadow ConnectivityManager's active network.
 */
package com.valvotra.benteacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.StandIn;
import com.valvotra.benteacher.widget.RefreshActivityTest;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens no tab opens, each hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostedFragmentsTest {

	/**
	 * The index into KINDS matches the tab index that tab and page take: 0, 1 or 2.
	 */
	static final Class<?>[] KINDS = { QiangDanFragment.class, JinjiaFragment.class, GuYongFragment.class };

	static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the transaction before returning, so the fragment's views can be found on
		// the host right away.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** The title of DingdanFragment's tab that holds the order list of a kind. */
	static TextView tab(FragmentActivity host, int kind) {
		// llTabSwipPager's first child holds the titles, and kind picks one by position.
		return (TextView) ((ViewGroup) ((ViewGroup) host.findViewById(R.id.llTabSwipPager)).getChildAt(0)).getChildAt(kind);
	}

	/** DingdanFragment's order list of a kind, once its view is made. */
	static Fragment page(FragmentActivity host, int kind) throws Exception {
		// A one-slot array lets the lambda store its find. The loop keeps the last matching
		// fragment that already has a view.
		Fragment[] page = new Fragment[1];
		StandIn.await(() -> {
			for (Fragment f : host.getSupportFragmentManager().getFragments()) {
				page[0] = KINDS[kind].isInstance(f) && f.getView() != null ? f : page[0];
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** A list's rows, "客户:<kh> <status button>" each; empty when the hint shows instead. */
	static String rows(Fragment f) {
		if (f.getView().findViewById(R.id.swipe_container).getVisibility() != View.VISIBLE) {
			return "";
		}
		ViewGroup list = (ViewGroup) f.getView().findViewById(R.id.content_view);
		String rows = "";
		// This walks laid-out children, not the adapter, so only rows placed on screen count. Two
		// rows give, for example, "客户:张先生 未处理,客户:李女士 处理中".
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows += (i > 0 ? "," : "") + ((TextView) row.findViewById(R.id.tv2)).getText() + " " + ((TextView) row.findViewById(R.id.xiu)).getText();
		}
		return rows;
	}

	@After
	public void realViewsOff() {
		// The flags outlive a test, so each test turns them off again.
		RefreshActivityTest.realViews(false);
	}

	@Test
	public void homeShowsBannerTaskPoolLinksAndRefreshes() throws Exception {
		StandIn.signIn();
		// Set before the fragment is hosted so that the pull's spinner animation later runs.
		RefreshActivityTest.realViews(true);
		HomeFragment home = new HomeFragment();
		FragmentActivity host = host(home);
		ViewGroup pool = (ViewGroup) host.findViewById(R.id.lv_home);
		ViewGroup banner = (ViewGroup) host.findViewById(R.id.viewPager_menu);
		StandIn.await(() -> pool.getChildCount() == 7 && banner.getChildCount() > 0);
		// each row's state by its bj: 1 bid, 2 grab with price, 4 price over, 5 and 6 in progress, 7 none, 3 cancelled
		String[] states = { "index_baojia_btn", "qiang ¥260", "price_over", "进行中", "", "商家取消", "进行中" };
		for (int i = 0; i < states.length; i++) {
			View row = pool.getChildAt(i);
			ImageView action = (ImageView) row.findViewById(R.id.yuyuefkehu);
			TextView tv10 = (TextView) row.findViewById(R.id.tv10);
			// State is the resource name the action drawable was made from, then " " plus tv11
			// when mey shows, then tv10 when visible. For row 2 that gives "qiang" + " ¥260".
			String state = action.getVisibility() == View.VISIBLE && action.getDrawable() != null
					? host.getResources().getResourceEntryName(shadowOf(action.getDrawable()).getCreatedFromResId()) : "";
			state += row.findViewById(R.id.mey).getVisibility() == View.VISIBLE ? " " + ((TextView) row.findViewById(R.id.tv11)).getText() : "";
			assertEquals(states[i], state + (tv10.getVisibility() == View.VISIBLE ? tv10.getText() : ""));
		}
		// a pull at the top reloads the pool, whose answer stops the spinner
		host.findViewById(R.id.scrollview).scrollTo(0, 0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.swipe_container);
		RefreshActivityTest.pull(swipe);
		// The spinner starts at once on the pull and stops only when the pool's answer comes.
		assertTrue(swipe.isRefreshing());
		StandIn.await(() -> !swipe.isRefreshing());

		// links[i] must open pages[i] under APP_URL. Each click's intent is consumed before the
		// next one.
		int[] links = { R.id.zhql, R.id.zxcy, R.id.gengduo, R.id.ll_about_bj, R.id.ll_item };
		String[] pages = { "mapp/news", "mself/shop", "mtask/index", "mtask/bidlist", "mapp/order_detail/101" };
		for (int i = 0; i < links.length; i++) {
			host.findViewById(links[i]).performClick();
			assertEquals(MyApplication.APP_URL + pages[i], shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		}
		// the tapped row binds again (its holder is still the row's tag)
		((ListView) pool).getAdapter().getView(0, pool.getChildAt(0), pool);
		// the update receiver goes with the view
		host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
		// After the fragment is removed, no receiver is left for ACTION_UPDATEUI.
		assertTrue(shadowOf(host.getApplication()).getReceiversForIntent(new Intent(HomeFragment.ACTION_UPDATEUI)).isEmpty());
	}

	@Test
	public void failedLoadsStopTheirSpinnersAndSaySo() throws Exception {
		StandIn.signIn();
		MyApplication.API_URL = "http://localhost:1/"; // nothing answers there
		for (Fragment list : new Fragment[] { new OrderFragment(), new OrderFragment2(), new OrderFragment3() }) {
			// Clears toasts so that an earlier list's failure toast cannot satisfy the wait for
			// this one.
			ShadowToast.reset();
			host(list);
			// The latest dialog is the loading one each list shows while it fetches. It must close
			// and the failure toast must appear.
			Dialog hud = ShadowDialog.getLatestDialog();
			assertTrue(hud.isShowing());
			StandIn.await(() -> !hud.isShowing() && "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		}
		RefreshActivityTest.realViews(true);
		FragmentActivity host = host(new HomeFragment());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.swipe_container);
		// Even a failed pool load stops Home's spinner.
		RefreshActivityTest.pull(swipe);
		assertTrue(swipe.isRefreshing());
		StandIn.await(() -> !swipe.isRefreshing());
	}

	@Test
	public void dingdanSubTabsShowTheirOwnListsAndRowsOpen() throws Exception {
		StandIn.signIn();
		FragmentActivity host = host(new DingdanFragment());
		assertEquals("全部订单", ((TextView) host.findViewById(R.id.title)).getText().toString());
		String[] titles = { "待处理", "处理中", "已完成" };
		// lists[k][t] is the expected rows of kind k under sub-tab t, and "" means the hint shows
		// instead.
		String[][] lists = {
				{ "客户:张先生 未处理", "客户:李女士 处理中", "客户:赵先生 已完成" },
				{ "客户:孙女士 报价中", "客户:周先生 处理中", "" },
				{ "客户:吴女士 未处理", "", "客户:郑先生 已取消" } };
		int[] subTabs = { R.id.weichuli, R.id.chulizhong, R.id.yiwancheng };
		// two orders in one answer: each row's status button shows its own s_name
		JSONObject two = new JSONObject().put("result", true).put("data", new JSONArray());
		for (String status : new String[] { "未处理", "已完成" }) {
			two.getJSONArray("data").put(new JSONObject("{id:'9',img:'',gy_time:'',money:'',g_ty:'',str:'',url:''}")
					.put("kh", status).put("s_name", status));
		}
		View row = null;
		for (int k = 0; k < KINDS.length; k++) {
			assertEquals(titles[k], tab(host, k).getText().toString());
			tab(host, k).performClick();
			Fragment f = page(host, k);
			String first = lists[k][0];
			// The first sub-tab's list loads by itself when the tab opens.
			StandIn.await(() -> first.equals(rows(f)));
			// KINDS holds plain Class objects, so onPoolLoad is looked up and invoked
			// reflectively.
			KINDS[k].getMethod("onPoolLoad", JSONObject.class).invoke(f, two);
			StandIn.await(() -> "客户:未处理 未处理,客户:已完成 已完成".equals(rows(f)));
			// a refused reload keeps the rows, which still bind when the network has gone
			KINDS[k].getMethod("onPoolLoad", JSONObject.class).invoke(f, new JSONObject("{result:false,data:'忙'}"));
			ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo online = cm.getActiveNetworkInfo();
			// Binding row 1 again with no network must still show its own status, 已完成.
			shadowOf(cm).setActiveNetworkInfo(null);
			ListView shown = (ListView) f.getView().findViewById(R.id.content_view);
			assertEquals("已完成", ((TextView) shown.getAdapter().getView(1, null, shown).findViewById(R.id.xiu)).getText().toString());
			shadowOf(cm).setActiveNetworkInfo(online);
			// Each sub-tab loads its own list, checked in turn against lists[k].
			for (int t = 0; t < subTabs.length; t++) {
				f.getView().findViewById(subTabs[t]).performClick();
				String expected = lists[k][t];
				StandIn.await(() -> expected.equals(rows(f)));
			}
			// After the loop this is the first row of the last kind under its last sub-tab, and
			// both of its click targets open order 47.
			row = ((ViewGroup) f.getView().findViewById(R.id.content_view)).getChildAt(0);
		}
		row.findViewById(R.id.yuyuefkehu).performClick();
		assertEquals(MyApplication.APP_URL + "mapp/order_detail/47", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		row.findViewById(R.id.ll_item).performClick();
		assertEquals(MyApplication.APP_URL + "mapp/order_detail/47", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		((ListView) row.getParent()).getAdapter().getView(0, row, (ViewGroup) row.getParent());
	}

	/** A list loaded online is cached and shows offline; a list never loaded shows the hint. */
	@Test
	public void orderListsCachedForOffline() throws Exception {
		StandIn.signIn();
		FragmentActivity online = host(new DingdanFragment());
		// Tabs 0 and 1 must both load online first, so their lists are stored.
		StandIn.await(() -> "客户:张先生 未处理".equals(rows(page(online, 0))) && "客户:孙女士 报价中".equals(rows(page(online, 1))));
		shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A second host, made with no network, must show the stored rows for tabs 0 and 1.
		FragmentActivity offline = host(new DingdanFragment());
		assertEquals("客户:张先生 未处理", rows(page(offline, 0)));
		assertEquals("客户:孙女士 报价中", rows(page(offline, 1)));
		tab(offline, 2).performClick();
		// Tab 2 was never loaded online, so only its hint (content) shows.
		assertEquals(View.VISIBLE, page(offline, 2).getView().findViewById(R.id.content).getVisibility());
	}

	@Test
	public void recyclerRefreshFillsThenLoadMoreAddsUntilNoMore() throws Exception {
		FragmentActivity host = host(new RecyclerViewActivity());
		RecyclerView list = (RecyclerView) host.findViewById(R.id.test_recycler_view);
		// 2.2 s of looper time lets the first refresh fill 28 items.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(28, list.getAdapter().getItemCount());
		// Two scrolls past the end, each followed by 1.1 s. Together they take the count from 28
		// to 38, and the toast then says there is no more.
		for (int i = 0; i < 2; i++) {
			list.scrollBy(0, 100000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		assertEquals(38, list.getAdapter().getItemCount());
		assertEquals("  微信支付 - add 19", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}
}
