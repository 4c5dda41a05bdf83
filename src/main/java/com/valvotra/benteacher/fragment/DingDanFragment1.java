/*
 * Shows an order-management screen with a banner carousel and nine counters of orders grouped by
 * status label. onCreateView registers a receiver for ACTION_UPDATEUI and, when online, calls
 * updata. updata starts two threads: one requests the banner list and passes it to onLoopImage,
 * the other requests the order list and passes it to onPoolLoad. onPoolLoad refills the nine
 * QiangDanInfo lists and then calls initView, which binds the views and writes each list size into
 * its counter. Tapping a counter opens MyOrderActivity with that bucket's title and list, and a
 * broadcast with a nonzero "count" repeats the whole load.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.viewpagerindicator.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.MyOrderActivity;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.adapter.ImagePagerAdapter;
import com.valvotra.benteacher.entity.HomeInfo;
import com.valvotra.benteacher.entity.ListInfo2;
import com.valvotra.benteacher.entity.QiangDanInfo;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Base64;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.Store;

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
 * One onClick serves both the mt text and all nine counter layouts; it tells them apart by view
 * equality for mt and by view id for the rest.
 */
public class DingDanFragment1 extends Fragment implements View.OnClickListener{
	View v;
	RelativeLayout rl_back;
	private Map<String, String> headers = new HashMap<String, String>();
	AutoScrollViewPager viewPager;
	ArrayList<View> allListView;
	CirclePageIndicator indicator;
	List<HomeInfo> list;
	List<ListInfo2> list2;
	/**
	 * Holds the SharedPreferences opened by the most recent savelist call.
	 */
	private SharedPreferences imglist;
	String appCachePath;
	String mm_id = "";
	String mm_id1 = "";
	
	
	private LinearLayout layout_daifuwu, layout_fuwuzhong, layout_fuwuwan,
	layout_dengdaishenhe, layout_tuikuanshouhou, layout_jiaoyiwancheng,
	layout_wentidingdan, layout_tousujubao, layout_quanbudingdan;
	private TextView daifuwu_num, fuwuzhong_num, fuwuwan_num,
	dengdaishenhe_num, tuikuanshouhou_num, jiaoyiwancheng_num,
	wentidingdan_num, tousujubao_num, quanbudingdan_num;
	/**
	 * Action the receiver listens for; the sender must put a nonzero int extra "count" for a
	 * reload to happen.
	 */
	public static final String ACTION_UPDATEUI = "action.updateUI";
	ImageView tv_left;
	ScrollView scrollview;
	
	/**
	 * Each list stays null until the first successful order response, and every onPoolLoad
	 * replaces it with a fresh ArrayList; initView shows a null list in the eight buckets as 0.
	 */
	ArrayList<QiangDanInfo> daifuwuList, fuwuzhongList, fuwuwanList,
	dengdaishenheList, tuikuanshouhouList, jiaoyiwanchengList,
	wentidingdanList, tousujubaoList, quanbudingdanList;
	
	/**
	 * These hold the values of the last order parsed, because onPoolLoad overwrites them for each
	 * array element.
	 */
	String quan, url;
	String id;
	TextView mt;
	
	public static String province = null;
	public static String city = null;
	public static String district = null;
	private MediaPlayer mediaPlayer;
	
	Store store;
	
	  /**
     * 定义广播接收者
     *
     */
    UpdateUIBroadcastReceiver broadcastReceiver;
    /**
     * 自定义广播接收者
     *
     */
    public class UpdateUIBroadcastReceiver extends BroadcastReceiver {

        /**
         * Bundle.getInt returns 0 for a missing "count" key, so a broadcast without it triggers
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            int count = bundle.getInt("count");
            if (count != 0) {
                // The reload is handed to a new thread; updata then starts two more threads of its
                // own.
                Thread thread = new Thread(new Runnable() {
	                @Override
	                public void run() {
	                	Log.e("1111", "111111111");
	                	updata();
	                }
                });
                thread.start();
            }

        }

    }

    @SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A fresh view is inflated on every call, and all view fields are rebound to it later.
		v = inflater.inflate(R.layout.activity_dingdan, container, false);
		Helper.blockTopper(v, "订单管理", true);
		
		rl_back = (RelativeLayout) v.findViewById(R.id.rl_back);
		rl_back.setVisibility(View.INVISIBLE);
		tv_left = (ImageView) v.findViewById(R.id.tv_left);
		mt = (TextView) v.findViewById(R.id.mt);
		mt.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
    	filter.addAction(ACTION_UPDATEUI);
        // 绑定意图过滤器
         broadcastReceiver = new UpdateUIBroadcastReceiver();
         // A new receiver is registered each time the view is created, and unregistered in
         // onDestroyView.
         getActivity().registerReceiver(broadcastReceiver, filter);
        
        tv_left.setVisibility(View.VISIBLE);
		
        viewPager = (AutoScrollViewPager) v.findViewById(R.id.viewPager_menu);
        indicator = (CirclePageIndicator) v.findViewById(R.id.activity_home_cpi_indicator);
		headers = MyApplication.headers(null);

		// Loading starts only when Network reports the device online; otherwise a short hint is
		// shown, initView never runs, and the counters keep their layout defaults.
		if (Network.isOnline(getActivity())) {
			updata();

		} else {
			Hint.Short(getActivity(), "当前网络不可用！");
		}
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Runs only from onPoolLoad, after all nine lists are built; quanbudingdanList is read without
	 * a null check and depends on that order.
	 */
	private void initView() {
		layout_daifuwu = (LinearLayout) v.findViewById(R.id.layout_daifuwu);
		layout_fuwuzhong = (LinearLayout) v.findViewById(R.id.layout_fuwuzhong);
		layout_fuwuwan = (LinearLayout) v.findViewById(R.id.layout_fuwuwan);
		layout_dengdaishenhe = (LinearLayout) v
				.findViewById(R.id.layout_dengdaishenhe);
		layout_tuikuanshouhou = (LinearLayout) v
				.findViewById(R.id.layout_tuikuanshouhou);
		layout_jiaoyiwancheng = (LinearLayout) v
				.findViewById(R.id.layout_jiaoyiwancheng);
		layout_wentidingdan = (LinearLayout) v
				.findViewById(R.id.layout_wentidingdan);
		layout_tousujubao = (LinearLayout) v.findViewById(R.id.layout_tousujubao);
		layout_quanbudingdan = (LinearLayout) v
				.findViewById(R.id.layout_quanbudingdan);

		daifuwu_num = (TextView) v.findViewById(R.id.daifuwu_num);
		fuwuzhong_num = (TextView) v.findViewById(R.id.fuwuzhong_num);
		fuwuwan_num = (TextView) v.findViewById(R.id.fuwuwan_num);
		dengdaishenhe_num = (TextView) v.findViewById(R.id.dengdaishenhe_num);
		tuikuanshouhou_num = (TextView) v.findViewById(R.id.tuikuanshouhou_num);
		jiaoyiwancheng_num = (TextView) v.findViewById(R.id.jiaoyiwancheng_num);
		wentidingdan_num = (TextView) v.findViewById(R.id.wentidingdan_num);
		tousujubao_num = (TextView) v.findViewById(R.id.tousujubao_num);
		quanbudingdan_num = (TextView) v.findViewById(R.id.quanbudingdan_num);

		// Example: three orders labelled 待服务, 待服务 and an unknown label give 2 here, 0 in the other
		// seven buckets and 3 in the total.
		int daifuwu_num_num = 0;
		if (daifuwuList != null) {
			daifuwu_num_num = daifuwuList.size();
		}
		daifuwu_num.setText(String.valueOf(daifuwu_num_num));

		int fuwuzhong_num_num = 0;
		if (fuwuzhongList != null) {
			fuwuzhong_num_num = fuwuzhongList.size();
		}
		fuwuzhong_num.setText(String.valueOf(fuwuzhong_num_num));

		int fuwuwan_num_num = 0;
		if (fuwuwanList != null) {
			fuwuwan_num_num = fuwuwanList.size();
		}
		fuwuwan_num.setText(String.valueOf(fuwuwan_num_num));

		int dengdaishenhe_num_num = 0;
		if (dengdaishenheList != null) {
			dengdaishenhe_num_num = dengdaishenheList.size();
		}
		dengdaishenhe_num.setText(String.valueOf(dengdaishenhe_num_num));

		int tuikuanshouhou_num_num = 0;
		if (tuikuanshouhouList != null) {
			tuikuanshouhou_num_num = tuikuanshouhouList.size();
		}
		tuikuanshouhou_num.setText(String.valueOf(tuikuanshouhou_num_num));

		int jiaoyiwancheng_num_num = 0;
		if (jiaoyiwanchengList != null) {
			jiaoyiwancheng_num_num = jiaoyiwanchengList.size();
		}
		jiaoyiwancheng_num.setText(String.valueOf(jiaoyiwancheng_num_num));

		int wentidingdan_num_num = 0;
		if (wentidingdanList != null) {
			wentidingdan_num_num = wentidingdanList.size();
		}
		wentidingdan_num.setText(String.valueOf(wentidingdan_num_num));

		int tousujubao_num_num = 0;
		if (tousujubaoList != null) {
			tousujubao_num_num = tousujubaoList.size();
		}
		tousujubao_num.setText(String.valueOf(tousujubao_num_num));
		
		// The total is the number of orders in quanbudingdanList, so an order whose label
		// matches none of the eight buckets still counts.
		int quanbudingdan_num_num = quanbudingdanList.size();
		quanbudingdan_num.setText(String.valueOf(quanbudingdan_num_num));

		// Click listeners are attached here, so the counters do nothing when tapped until the
		// first order list has loaded.
		layout_daifuwu.setOnClickListener(this);
		layout_fuwuzhong.setOnClickListener(this);
		layout_fuwuwan.setOnClickListener(this);
		layout_dengdaishenhe.setOnClickListener(this);
		layout_tuikuanshouhou.setOnClickListener(this);
		layout_jiaoyiwancheng.setOnClickListener(this);
		layout_wentidingdan.setOnClickListener(this);
		layout_tousujubao.setOnClickListener(this);
		layout_quanbudingdan.setOnClickListener(this);
	}


    /**
     * The two threads do not wait for each other, so the banner and the order counters can finish
     * in either order.
     */
    public void updata(){
    	 new Thread(new Runnable() {    
             public void run() {    
            	 loadLoopImage();
             }    
         }).start();
    	 
    	 new Thread(new Runnable() {    
             public void run() {    
            	 initData();
             }    
         }).start();
    }
	
	private void initData() {
		loadPoolData();
	}
    
    private void loadLoopImage() {
        // GET "mapp/getbanner" with AmyRequest; the JSON answer arrives in the listener below.
        AmyRequest.from(getActivity()).get("mapp/getbanner").submit(new AmyJsonListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // An answer that comes after the fragment has left its activity is dropped.
                if (getActivity() != null) onLoopImage(response);
            }
        });
    }
    
    
    /**
     * 执行轮播图片
     * @param response
     */
    public void onLoopImage(JSONObject response) {
        // Both lists are replaced on each call; the carousel keeps its old adapter until the new
        // data has parsed.
        list = new ArrayList<HomeInfo>();
        allListView = new ArrayList<View>();
        try {
        	// When "result" is false nothing else changes. A missing key throws JSONException,
        	// which is caught below, and neither the partly built list nor the adapter is applied.
        	if (response.getBoolean("result")) {
        			JSONArray array = response.getJSONArray("data");
        			for (int i = 0; i < array.length(); i++) {
        				JSONObject jsonObject = array.getJSONObject(i);

        				String img = jsonObject.getString("img");
        				String dz_url = jsonObject.getString("url");
        				// The raw "img" path is kept, and the full image address is API_URL
        				// followed by that path.
        				String url = MyApplication.API_URL+ jsonObject.getString("img");
        				list.add(new HomeInfo(img, url, dz_url));
        			}
        			// The list is saved under preferences "home" with 0 stored as "pagesize".
        			savelist(list, "home", 0);
        			viewPager.startAutoScroll();
        			// Auto-scroll runs every 2500 ms and stops when the user touches the pager.
        			viewPager.setInterval(2500);
        			viewPager.setStopScrollWhenTouch(true);
        			viewPager.setAdapter(new ImagePagerAdapter(getActivity(), list).setInfiniteLoop(true));
        			// The indicator is given the real banner count, so its dots follow the number
        			// of banners and not the infinitely looping adapter.
        			indicator.setViewPager(list.size(), viewPager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	  /**
	   * 存储
	   */
	  private void savelist(List<HomeInfo> ros,String name,int size) {
	    // Serializes the whole list with Java serialization, so HomeInfo must be Serializable;
	    // otherwise ObjectOutputStream throws NotSerializableException, an IOException that the
	    // catch below prints.
	    imglist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try {
	      ObjectOutputStream oos = new ObjectOutputStream(baos);
	      oos.writeObject(ros);
	      //保存到SharedPreferences
	      SharedPreferences.Editor editor = imglist.edit();
	      // The serialized bytes are stored Base64-encoded as text under "productBase", and commit
	      // writes them synchronously.
	      editor.putString("productBase", new String(Base64.encode(baos.toByteArray())));
	      editor.putInt("pagesize",size);
	      editor.commit();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    Log.i("ok", "存储成功"+" ，值："+size);
	  }
	

	@Override
	public void onClick(View v) {
		// Opens WebActivity at APP_URL plus "mself/bailmoney".
		if(v.equals(mt)){
			Intent intent1 = new Intent(getActivity(), WebActivity.class);
	        intent1.putExtra("url", MyApplication.APP_URL + "mself/bailmoney");
	        startActivity(intent1);
		}else if (v.getId() == R.id.layout_daifuwu) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			// Screen titles do not always match the server labels; for example, orders labelled
			// 待服务 are shown under 未约客户.
			intent.putExtra("title", "未约客户");
			intent.putExtra("dataList", daifuwuList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_fuwuzhong) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "已约客户");
			intent.putExtra("dataList", fuwuzhongList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_fuwuwan) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "物流签收");
			intent.putExtra("dataList", fuwuwanList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_dengdaishenhe) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "等待审核");
			intent.putExtra("dataList", dengdaishenheList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_tuikuanshouhou) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "退款售后");
			intent.putExtra("dataList", tuikuanshouhouList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_jiaoyiwancheng) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "交易完成");
			intent.putExtra("dataList", jiaoyiwanchengList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_wentidingdan) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "问题订单");
			intent.putExtra("dataList", wentidingdanList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_tousujubao) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "投诉举报");
			intent.putExtra("dataList", tousujubaoList);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_quanbudingdan) {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("title", "全部订单");
			intent.putExtra("dataList", quanbudingdanList);
			startActivity(intent);
		}
	}

	
	/**
	 * 订单列表
	 */
	private void loadPoolData() {
		// The catch covers only exceptions raised while building or submitting the request, not
		// the ones thrown inside onResponse.
		try {
			AmyRequest.from(getActivity()).get("mapp/myorders")
					.submit(new AmyJsonListener() {
						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							onPoolLoad(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All nine lists are reset before "result" is checked. A false result therefore leaves them
	 * empty, and the counters stay as they were because initView is not called.
	 */
	public void onPoolLoad(JSONObject response) throws JSONException {
		daifuwuList = new ArrayList<QiangDanInfo>();
		fuwuzhongList = new ArrayList<QiangDanInfo>();
		fuwuwanList = new ArrayList<QiangDanInfo>();
		dengdaishenheList = new ArrayList<QiangDanInfo>();
		tuikuanshouhouList = new ArrayList<QiangDanInfo>();
		jiaoyiwanchengList = new ArrayList<QiangDanInfo>();
		wentidingdanList = new ArrayList<QiangDanInfo>();
		tousujubaoList = new ArrayList<QiangDanInfo>();
		quanbudingdanList = new ArrayList<QiangDanInfo>();
		
		if (response.getBoolean("result")) {
			JSONArray array = response.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				QiangDanInfo info = new QiangDanInfo();

				JSONObject jsonObject = array.getJSONObject(i);

				// Every field is read with getString, so a missing key throws JSONException and
				// stops the loop with the lists only partly filled.
				id = jsonObject.getString("id");
				String img = jsonObject.getString("img");
				String kh = jsonObject.getString("kh");
				String gy_time = jsonObject.getString("gy_time");
				String money = jsonObject.getString("money");
				String g_ty = jsonObject.getString("g_ty");
				String str = jsonObject.getString("str");
				String label = jsonObject.getString("label");
				url = jsonObject.getString("url");
				// The "s_name" field is stored as quan on the order.
				quan = jsonObject.getString("s_name");
				
				info.setId(id);
				info.setImg(img);
				info.setKh(kh);
				info.setGy_time(gy_time);
				info.setMoney(money);
				info.setG_ty(g_ty);
				info.setQuan(quan);
				info.setStr(str);
				info.setUrl(url);

				// The label must match one of eight exact strings, and the first match wins; for
				// example, "退款处理" goes to tuikuanshouhouList, which is shown as 退款售后.
				if ("待服务".equals(label)) {
					daifuwuList.add(info);
				} else if ("服务中".equals(label)) {
					fuwuzhongList.add(info);
				} else if ("服务完".equals(label)) {
					fuwuwanList.add(info);
				} else if ("等待审核".equals(label)) {
					dengdaishenheList.add(info);
				} else if ("退款处理".equals(label)) {
					tuikuanshouhouList.add(info);
				} else if ("交易完成".equals(label)) {
					jiaoyiwanchengList.add(info);
				} else if ("问题订单".equals(label)) {
					wentidingdanList.add(info);
				} else if ("投诉举报".equals(label)) {
					tousujubaoList.add(info);
				}
				// Every order is added here whether or not a bucket matched, so the same
				// QiangDanInfo object can sit in two lists.
				quanbudingdanList.add(info);
			}
			initView();
		}
	}

}
