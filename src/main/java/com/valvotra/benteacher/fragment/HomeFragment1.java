/*
 * Builds a home screen fragment with a city title bar, three tabbed order pages hosted by
 * TabSwipPager, and an auto-scrolling banner filled from a "mapp/getbanner" request. The inflated
 * root view is kept in v and reused on later onCreateView calls, and the tabs and banner are built
 * only while the network is online. Banner loading runs from a background thread, and onLoopImage
 * parses the reply, fills the pager and indicator, and saves the entries serialized into
 * SharedPreferences. A receiver registered on the first inflate and unregistered in onDestroy
 * reloads the banner when an "action.updateUI" broadcast carries a nonzero count.
 */
package com.valvotra.benteacher.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.adapter.ImagePagerAdapter;
import com.valvotra.benteacher.custom.TabSwipPager;
import com.valvotra.benteacher.entity.HomeInfo;
import com.valvotra.benteacher.entity.ListInfo;
import com.valvotra.benteacher.entity.ListInfo2;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Base64;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.Store;
import com.valvotra.benteacher.view.MyListView;
import com.valvotra.benteacher.view.ScrollSwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the mt text view, so onClick must tell mt apart from any
 * other view passed to it.
 */
public class HomeFragment1 extends Fragment implements View.OnClickListener{

	// 广播更新UI
	public static final String ACTION_UPDATEUI = "action.updateUI";


	// ---------------------------------------------------
	private static final String TAG = "HomeFragment1";

	/**
	 * 用于放Tab的容器
	 */
	private LinearLayout shouyeTabSwipPager;


	/**
	 * Stays null until initView runs, and onCreateView checks that null to decide whether the tabs
	 * still need to be built.
	 */
	private TabSwipPager tabSwipPager;

	/**
	 * fragment的集合，有序
	 */
	private ArrayList<Fragment> fragmentsList;



	/**
	 * Tab标题的集合， 有序
	 */
	private String[] tags;

	/**
	 * 内容空间
	 */
	private LinearLayout content;

	// --------------------------------------------
	AutoScrollViewPager viewPager;
	CirclePageIndicator indicator;
	List<ListInfo2> list1,list2;
	/**
	 * Banner entries, replaced with a new list on each banner response.
	 */
	List<HomeInfo> list;
	ArrayList<View> allListView;
	private MediaPlayer mediaPlayer;

	private SharedPreferences alltasklist,imglist;
	RelativeLayout rl_back;
	TextView mt;
	ImageView tv_left;
	Store store;
	UpdateUIBroadcastReceiver broadcastReceiver;

	/**
	 * Root view kept across onCreateView calls, so setup on it runs once per fragment instance.
	 */
	View v;

	private ScrollSwipeRefreshLayout swipeLayout;
	ScrollView scrollview;

	String quan;
	String url;
	String id;

	//存缓存
	String appCachePath;
	MyListView lv_home;

	private Map<String, String> headers = new HashMap<String, String>();

	String mm_id = "";
	String mm_id1 = "";
	/**
	 * These are static, so every instance shares the same three values, and each first inflate
	 * overwrites them with what the "app" store holds.
	 */
	public static String province = null;//省
	public static String city = null;//市
	public static String district = null;//区

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across calls. It must be detached from its old parent before
		// being returned, or adding it to the new container throws IllegalStateException. Setup
		// below, including registering the receiver, runs only on the first inflate; the tabs and
		// banner that an offline first inflate skipped are built once the network is back.
		if (v != null) {
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) vg.removeView(v);
			if (tabSwipPager == null && Network.isOnline(getActivity())) {
				initView();
				updata();
			}
			return v;
		} else {
			v = inflater.inflate(R.layout.activity_home1, container, false);

			store = Store.init(getActivity(), "app", Context.MODE_APPEND);

			province = store.getString("province");
			city = store.getString("city");
			district = store.getString("district");
			if (city!=null){

				// The last character is cut whenever "市" appears anywhere in the name, so "合肥市"
				// becomes "合肥" before it is shown in the top bar.
				if (city.contains("市")){
					city =  city.substring(0, city.length()-1);
				}
				Helper.blockTopper(v,city, true);
			}else {
				// Fallback title used when the store gives no city.
				Helper.blockTopper(v,"合肥", true);
			}

			rl_back = (RelativeLayout) v.findViewById(R.id.rl_back);
			// The home screen hides the back area.
			rl_back.setVisibility(View.INVISIBLE);
			tv_left = (ImageView) v.findViewById(R.id.tv_left);

			mt = (TextView) v.findViewById(R.id.mt);
			mt.setOnClickListener(this);

			swipeLayout = (ScrollSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
			// Refresh starts disabled; the listener is attached anyway so that enabling the layout
			// later triggers a reload through it.
			swipeLayout.setEnabled(false);
			swipeLayout.setOnRefreshListener(listener);

			// 广播初始化
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(ACTION_UPDATEUI);
			//注册广播 (unregistered in onDestroy)
			broadcastReceiver=new UpdateUIBroadcastReceiver();
			// The same receiver object is unregistered in onDestroy, which is why it is kept in a
			// field.
			getActivity().registerReceiver(broadcastReceiver, myIntentFilter);

			tv_left.setVisibility(View.VISIBLE);
			viewPager = (AutoScrollViewPager) v.findViewById(R.id.viewPager_menu);
			indicator = (CirclePageIndicator) v.findViewById(R.id.activity_home_cpi_indicator);

            // Replaces the empty map set at the field declaration.
            headers = MyApplication.headers(null);

			// When offline, neither the tabs nor the banner are built here; a later call builds
			// them once online.
			if (Network.isOnline(getActivity())) {
				initView();
				updata();
			}else {
				Hint.Short(getActivity(),"当前网络不可用！");
			}

			return v;
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化数据
		initData();

		// 初始化TabSwipPager
		shouyeTabSwipPager = (LinearLayout) v.findViewById(R.id.shouyeTabSwipPager);
		// The tab fragments are managed by the activity's fragment manager, not this fragment's
		// child manager.
		tabSwipPager = new TabSwipPager(getActivity(), getActivity().getSupportFragmentManager(), shouyeTabSwipPager);
		// 设置要显示的Fragment，如果设置失败则关闭当前页面
		if (!tabSwipPager.setFragmentList(fragmentsList, tags)) {
			System.out.println("初始化失败");
		getActivity().finish();
	}
	}

	private void initData() {

		// Each call creates new fragment instances; list position i pairs with tags[i], so both
		// arrays must keep the same order and length.
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new OrderFragment());
		fragmentsList.add(new OrderFragment2());
		fragmentsList.add(new OrderFragment3());

		tags = new String[] { "抢单报价", "等待雇佣", "直接雇佣" };
	}

	public void updata() {
		// A new thread is started on every call, so repeated refreshes or broadcasts can overlap
		// their requests.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadLoopImage();
			}
		});
		thread.start();
	}

	// 轮播图
	private void loadLoopImage() {
		AmyRequest.from(getActivity())
				.get("mapp/getbanner")
				.submit(new AmyJsonListener() {
					@Override
					public void onResponse(JSONObject response) throws JSONException {
						// An answer that comes after the fragment has left its activity is dropped.
						if (getActivity() != null) onLoopImage(response);
					}
				});
	}


	public void onLoopImage(JSONObject response) {
		list = new ArrayList<HomeInfo>();
		allListView = new ArrayList<View>();
		Log.i("HomeFragment1","onLoopImage: "+response );
		try {
			// A missing "result" or "data" key throws JSONException, which is caught below and
			// leaves the pager as it was.
			boolean result = response.getBoolean("result");
			if (result) {
				JSONArray array = response
						.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array
							.getJSONObject(i);
					String img = jsonObject.getString("img");

					// Link target for the banner entry, stored beside the image.
					String dz_url = jsonObject.getString("url");

					// Full image address, e.g. an "img" of "up/a.png" gives MyApplication.API_URL
					// followed by "up/a.png"; HomeInfo gets the raw path, this address and the
					// link.
					String url = MyApplication.API_URL
							+ jsonObject.getString("img");
					Log.i("HomeFragment1", "onLoopImage: " + img);

					list.add(new HomeInfo(img, url, dz_url));
				}
				// Caches under the preferences file "home" with a page size of 0.
				savelist(list, "home", 0);
				// Pages advance every 2500 ms and pause while the user touches the pager.
				viewPager.startAutoScroll();
				viewPager.setInterval(2500);
				viewPager.setStopScrollWhenTouch(true);
				// The adapter loops without end, so the indicator is given list.size() to draw one
				// dot per real entry.
				ImagePagerAdapter adapter = new ImagePagerAdapter(
						getActivity(), list).setInfiniteLoop(true);
				viewPager.setAdapter(adapter);
				indicator.setViewPager(list.size(),viewPager);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 缓存轮播图地址
	private void savelist(List<HomeInfo> ros, String name, int size) {
		// The handle is reassigned on each save from the name passed in.
		imglist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// Needs the list and every HomeInfo in it to be serializable; otherwise
			// NotSerializableException, an IOException, is caught and nothing is stored.
			oos.writeObject(ros);
			//保存该序列化对象
			String productBase = new String(Base64
					.encode(baos.toByteArray()));

			SharedPreferences.Editor sharedata = imglist.edit();
			sharedata.putString("productBase", productBase);
			sharedata.putInt("pagesize", size);
			// commit writes synchronously on the calling thread and returns only when the write is
			// done.
			sharedata.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功 ，值：" + size);

	}

	// 缓存首页地址
	private void savelist1(List<ListInfo> ros, String name, int size) {
		alltasklist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(ros);
			//保存该序列化对象
			String productBase64 = new String(Base64
					.encode(baos.toByteArray()));

			SharedPreferences.Editor sharedata = alltasklist.edit();
			sharedata.putString("productBase64", productBase64);
			sharedata.putInt("pagesize", size);
			sharedata.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功 ，值：" + size);

	}

	// 下拉刷新
	SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Online refresh reloads only the banner, not the tabs.
			if (Network.isOnline(getActivity())) {
				updata();
			} else {
				// Stops the spinner at once when offline, since no request will finish it.
				swipeLayout.setRefreshing(false);
				Hint.Short(getActivity(),"当前网络不可用！");
			}

		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public void parseSavedInstanceState(Bundle savedInstanceState) {
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Clicks on mt open the bail-money web page, and any other view is passed to the shared
		// handler.
		if (v.equals(mt)){
			Intent intent=new Intent(getActivity(),WebActivity.class);
			intent.putExtra("url",MyApplication.APP_URL+"mself/bailmoney");
			startActivity(intent);
		}else {
			MyApplication.onCommonClick(getActivity(), v);
		}
	}

	// 抢单报价回调
	private void onTiJiaoResponse(JSONObject response) throws JSONException {
		Toast.makeText(getActivity(), "==="+response.toString(), Toast.LENGTH_SHORT).show();
				boolean result = response.getBoolean("result");
				if (result) {
					Toast.makeText(getActivity(), "报价成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							WebActivity.class);
					intent.putExtra("url", MyApplication.APP_URL
							+ "mtask/bidlist");
					startActivity(intent);
					if (mediaPlayer!=null&&(!mediaPlayer.isPlaying())) {

						mediaPlayer.stop();
						mediaPlayer.release();

					}
					mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ring);
					mediaPlayer.setLooping(false);
					mediaPlayer.start();
				} else {
					Toast.makeText(getActivity(),
							"很遗憾，该任务已被别的师傅领取", Toast.LENGTH_SHORT).show();
				}

	}



	// 广播更新类的实现（子类）
	public class UpdateUIBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Extras
			Bundle bundleObject = intent.getExtras();
			// A count of 0 means nothing changed, so no reload is started.
			int count = bundleObject.getInt("count");
			if (count!=0) {
				// This thread only calls updata, which starts its own thread for the request.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						Log.e("1111","111111111");
						updata();
					}
				});
				thread.start();
			}
		}
	}
	}
