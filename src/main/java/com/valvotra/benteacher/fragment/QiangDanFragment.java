/*
 * Shows a pull-to-refreshable list of QiangDanInfo entries loaded from "mapp/qiangdans", filtered
 * by a typeid that three tab buttons set to 1, 2 or 3. loadPoolData sends the request, and
 * onPoolLoad turns each JSON row into a QiangDanInfo. onPoolLoad also stores the list in
 * SharedPreferences "username1" as Base64 of Java serialization, then hands the same list to the
 * adapter. If the device is offline when the view is created, readCachenext1 restores that cached
 * list instead; with no cache, the hint layout replaces the list. The typeid field is shared
 * state: the tab buttons set it and the refresh listener reuses it, so a pull reloads the current
 * tab.
 */
package com.valvotra.benteacher.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.dialog.ZProgressHUD;
import com.valvotra.benteacher.entity.QiangDanInfo;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Base64;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.view.CustomImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiangDanFragment extends Fragment {
	private LinearLayout content;
	private ListView listView;
	View view;
	ZProgressHUD progressHUD;
	Button weichuli, yiwancheng, chulizhong;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Holds the last parsed or cached list; the adapter receives this same object through change,
	 * and getView reads it again while offline.
	 */
	List<QiangDanInfo> list1;
	private SharedPreferences alltasklist;
	ListAdapter listAdapter;
	private boolean isFirstIn = true;
	Button yuyuefkehu;
	/**
	 * Every row parsed in onPoolLoad overwrites these, so after a load they hold the values of the
	 * last row.
	 */
	String id,quan,url;   //抢单集合的信息
	private SharedPreferences imglist; 
	/**
	 * Starts at 1 so the first load matches the weichuli button, which the click handlers treat as
	 * the tab for typeid 1.
	 */
	int typeid=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_qiangdan, container, false);
		progressHUD = ZProgressHUD.getInstance(getActivity());
		content = (LinearLayout) view.findViewById(R.id.content);// 显示提示信息的布局
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// When offline the spinner must be stopped here, because onPoolLoad, which
						// normally stops it, never runs.
						if (Network.isOnline(getActivity())) {
							loadPoolData(typeid);
						} else {
							swipeLayout.setRefreshing(false);
							Hint.Short(getActivity(),"当前网络不可用！");
							return;
						}
					}
				});
		swipeLayout.setColorScheme(R.color.blue, R.color.greenlight,
				R.color.orange, R.color.red);// 设置可刷新的颜色
		listView = (ListView) view.findViewById(R.id.content_view);
		weichuli = (Button) view.findViewById(R.id.weichuli);
		yiwancheng = (Button) view.findViewById(R.id.yiwancheng);
		chulizhong=(Button)view.findViewById(R.id.chulizhong);
		weichuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab does the same four steps: set typeid, re-show the list container (an
				// empty result may have hidden it), highlight itself and dim the other two, then
				// reload.
				typeid=1;
				swipeLayout.setVisibility(View.VISIBLE);
				weichuli.setBackgroundResource(R.drawable.select_qiangdan);
				yiwancheng.setBackgroundResource(R.drawable.mselect_qiangdan);
				chulizhong.setBackgroundResource(R.drawable.mselect_qiangdan);
				weichuli.setTextColor(getActivity().getResources().getColor(R.color.white));
				yiwancheng.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				chulizhong.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				loadPoolData(typeid);
			}
		});
		chulizhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeid=2;
				swipeLayout.setVisibility(View.VISIBLE);
				weichuli.setBackgroundResource(R.drawable.mselect_qiangdan);
				yiwancheng.setBackgroundResource(R.drawable.mselect_qiangdan);
				chulizhong.setBackgroundResource(R.drawable.select_qiangdan);
				weichuli.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				yiwancheng.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				chulizhong.setTextColor(getActivity().getResources().getColor(R.color.white));
				loadPoolData(typeid);
			}
		});
		yiwancheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeid=3;
				swipeLayout.setVisibility(View.VISIBLE);
				weichuli.setBackgroundResource(R.drawable.mselect_qiangdan);
				yiwancheng.setBackgroundResource(R.drawable.select_qiangdan);
				chulizhong.setBackgroundResource(R.drawable.mselect_qiangdan);
				weichuli.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				yiwancheng.setTextColor(getActivity().getResources().getColor(R.color.white));
				chulizhong.setTextColor(getActivity().getResources().getColor(R.color.black_s));
				loadPoolData(typeid);
			}
		});
		// The adapter starts with an empty list so getCount is valid before any data arrives.
		ArrayList<QiangDanInfo> listItem = new ArrayList<QiangDanInfo>();
		listAdapter = new ListAdapter(listItem);
		listView.setAdapter(listAdapter);
			// Offline fallback: the cache holds whichever tab was last loaded successfully, not
			// necessarily typeid 1.
			if (!Network.isOnline(getActivity())) {
				list1 = readCachenext1();
				if (list1 != null && list1.size() > 0) {
					listAdapter.change(list1);
				} else {
					content.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.GONE);
				}
			} else {
				loadPoolData(typeid);
			}
		return view;
	}

	/**
	 * Shows the HUD, then requests the list with typeid as a string query parameter; the callback
	 * passes the JSON to onPoolLoad. The parameter shadows the field of the same name.
	 */
	private void loadPoolData(int typeid) {
		progressHUD.setMessage("正在加载……");
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		AmyRequest.from(getActivity()).get("mapp/qiangdans").param("typeid", String.valueOf(typeid))
		.submit(new AmyJsonListener() {
						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							onPoolLoad(response);
						}
					});
	}

	public void onPoolLoad(JSONObject response) throws JSONException {
		// Both spinners are stopped before result is checked, so a false result still clears them;
		// in that case the list, cache and adapter stay as they were.
		swipeLayout.setRefreshing(false);
		progressHUD.dismiss();
		if (response.getBoolean("result")) {
			list1 = new ArrayList<QiangDanInfo>();
			JSONArray array = response.getJSONArray("data");
			// An empty array shows the hint and hides the list, yet the empty list is still cached
			// and given to the adapter below.
			if (array.length() <= 0) {
				content.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.GONE);
			}
			for (int i = 0; i < array.length(); i++) {
				QiangDanInfo info = new QiangDanInfo();
				JSONObject jsonObject = array.getJSONObject(i);
				// getString throws JSONException for a missing key, so one incomplete row aborts
				// the whole parse before anything is saved or shown.
				id=jsonObject.getString("id"); 
				String img= jsonObject.getString("img");
				String kh = jsonObject.getString("kh");
				String gy_time= jsonObject.getString("gy_time");
				String money = jsonObject.getString("money");
				String g_ty = jsonObject.getString("g_ty");
				String strValue = jsonObject.getString("str");
				url=jsonObject.getString("url");
				quan=jsonObject.getString("s_name");
				info.setId(id);
				info.setImg(img);
				info.setKh(kh);
				info.setGy_time(gy_time);
				info.setMoney(money);
				info.setG_ty(g_ty);
				info.setQuan(quan);
				info.setStr(strValue);
				info.setUrl(url);
				list1.add(info);
			}
			// The key "username1" must match the one readCachenext1 opens; pagesize is stored as 0
			// here.
			savelist1(list1, "username1", 0);
			listAdapter.change(list1);
		} 
	}
    //保存抢单集合
	private void savelist1(List<QiangDanInfo> items,
			String name, int size) {
		// Serializing needs QiangDanInfo to be Serializable; otherwise writeObject throws an
		// IOException that is caught below, and nothing is committed, so the old cache stays.
		// commit writes synchronously.
		alltasklist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(items);
			String productBase64 = new String(Base64.encode(baos.toByteArray()));
			SharedPreferences.Editor editor = alltasklist.edit();
			editor.putString("productBase64", productBase64);
			editor.putInt("pagesize", size);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功 ，值：" + size);
	}
    //缓存读取抢单
	private List<QiangDanInfo> readCachenext1() {
		List<QiangDanInfo> cached = null;
		alltasklist = getActivity().getSharedPreferences("username1", Context.MODE_PRIVATE);
		String productBase64 = alltasklist.getString("productBase64", "");
		if (productBase64 == "") {
			cached = null;
		} else {
			byte[] base64 = null;
			try {
				base64 = Base64.decode(productBase64);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				ObjectInputStream bis = new ObjectInputStream(bais);
				try {
					cached = (List<QiangDanInfo>) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("ok", "缓存读取成功");
		}
		return cached;
	}

    //抢单适配器
	private class ListAdapter extends BaseAdapter {
		private List<QiangDanInfo> listItems;
		ViewHolder holder = null;
		public ListAdapter(ArrayList<QiangDanInfo> listItems) {
			this.listItems = listItems == null ? new ArrayList<QiangDanInfo>()
					: listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for an empty list; an index past the end of a non-empty list still
			// throws.
			return listItems != null && listItems.size() != 0 ? listItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row gets a new holder, and xiu is styled once here; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.qiang_dan_item, null);
				holder.ll_item = (RelativeLayout) convertView
						.findViewById(R.id.ll_item);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2); //客户
				holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
				holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
				holder.tupian = (CustomImageView) convertView.findViewById(R.id.tupian);  //图片
				holder.xiu = (Button) convertView.findViewById(R.id.xiu);
				holder.ban = (Button) convertView.findViewById(R.id.ban);
				holder.yuyuefkehu = (Button) convertView.findViewById(R.id.yuyuefkehu);
			
					if (!Network.isOnline(getActivity())) {
						quan= list1.get(position).getQuan(); //获取该对象集合中的名称
					}
					holder.xiu.setVisibility(View.VISIBLE);
					holder.xiu.setTextColor(getResources().getColor(R.color.li_blue));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs for both new and recycled rows, so every text and click listener is
			// overwritten with this position's data.
			final QiangDanInfo info = listItems.get(position);
			if (info != null) {
				holder.tv2.setText("客户:" + info.getKh());
				holder.tv4.setText(info.getGy_time());
				holder.tv6.setText(info.getMoney());
				holder.tv7.setText(info.getG_ty());
				holder.yuyuefkehu.setText(info.getStr());
				// The JSON img value is a path that is appended to MyApplication.APP_URL.
				String img=MyApplication.APP_URL + info.getImg();
				MyApplication.imageLoader(getActivity(), holder.tupian, img, true, false);
					if (!Network.isOnline(getActivity())) {
						quan= list1.get(position).getQuan();
					}
					holder.xiu.setText(info.getQuan());
				Log.d("集合",MyApplication.APP_URL +img);
			}
			// The listener captures this row's info; onCommonClick receives the view after its tag
			// is set to the order-detail route plus the id.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setTag("WWW@mapp/order_detail/" + info.getId()); 
					MyApplication.onCommonClick(getActivity(), v);
				}
			});
			holder.yuyuefkehu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The url from the JSON row is passed through unchanged as the tag that
						// onCommonClick reads.
						v.setTag(info.getUrl()); //跟进预约客户
					MyApplication.onCommonClick(getActivity(), v);
				}
			});
			return convertView;
		}

		public void change(List<QiangDanInfo> lists) {
			// A null list becomes empty so getCount never sees null; the list passed in is kept by
			// reference.
			listItems = lists == null ? new ArrayList<QiangDanInfo>() : lists;
			notifyDataSetChanged();
		}

		public void add(List<QiangDanInfo> list) {
			listItems.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		RelativeLayout ll_item;
		TextView tv2, tv4, tv6,tv7;  //名称
		Button xiu,ban,yuyuefkehu;  //按钮
		CustomImageView tupian;  //图片
	}
	
}
