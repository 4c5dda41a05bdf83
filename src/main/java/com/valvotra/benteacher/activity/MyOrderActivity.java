/*
 * Shows a list of order entries handed in through the launching Intent, or a list cached in
 * SharedPreferences when the device is offline. onCreate picks the source and pushes it into the
 * inner ListAdapter, which renders each QiangDanInfo through a ViewHolder and sends row and button
 * taps to MyApplication.onCommonClick. loadPoolData fetches the list from the server, and
 * onPoolLoad parses it into list1, caches it with savelist1 and refreshes the adapter.
 * readCachenext1 reverses that cache by Base64-decoding and deserializing the stored list. The
 * field list1 is shared by all these paths and by the adapter's offline branch in getView.
 */
package com.valvotra.benteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.valvotra.benteacher.util.Helper;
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

public class MyOrderActivity extends Activity implements OnClickListener {

	private ListView listView;
	ListAdapter listAdapter;
	/**
	 * Current order list: replaced by the Intent extra, by the cache, or by each server load, and
	 * read by getView when offline.
	 */
	List<QiangDanInfo> list1;
	ZProgressHUD progressHUD;
	/**
	 * Set once per parsed item in onPoolLoad, so after a load they hold the last item's values.
	 */
	String id, url, quan;
	private SwipeRefreshLayout swipeLayout;
	int typeid = 1;
	private SharedPreferences alltasklist;
	private LinearLayout content;//没有数据时
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Unchecked cast: the extra must have been put as an ArrayList of QiangDanInfo; if it is
		// absent this is null and the empty-state branch below runs.
		list1 = (ArrayList<QiangDanInfo>) intent.getSerializableExtra("dataList");
		Helper.blockTopper(this, title, true);
		ImageView tv_left = (ImageView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(this);

		progressHUD = ZProgressHUD.getInstance(this);

		content = (LinearLayout) findViewById(R.id.content);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Pull-to-refresh gestures are off; the layout still wraps the list and is hidden for the
		// empty state.
		swipeLayout.setEnabled(false);
		listView = (ListView) findViewById(R.id.content_view);

		ArrayList<QiangDanInfo> listItem = new ArrayList<QiangDanInfo>();

		// The adapter starts on an empty list and is filled through change() once a source is
		// chosen.
		listAdapter = new ListAdapter(listItem);
		// 生成样式列表
		listView.setAdapter(listAdapter);
		// 如果没网络，并且有缓存的话
		if (!Network.isOnline(this)) {
			// Offline, the cached list replaces the Intent extra, even when the extra had data.
			list1 = readCachenext1();
			// 如果有数据，直接显示在 list里
			if (null != list1 && list1.size() > 0) {
				listAdapter.change(list1);
			} else {
				// 显示 无数据
				content.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
		} else {
			// Online, only the Intent extra is shown; no server request is made here.
			if (null != list1 && list1.size() > 0) {
			listAdapter.change(list1);
			} else {
				// 显示 无数据
				content.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the loading HUD before the GET, and onPoolLoad dismisses it when the response arrives.
	 */
	private void loadPoolData(int typeid) {
		progressHUD.setMessage("正在加载……");
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		String url = "mapp/qiangdans";
		AmyRequest.from(this).get(url).submit(new AmyJsonListener() {

			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onPoolLoad(response);
			}
		});
	}

	/**
	 * Resets list1 before parsing, so a false result leaves list1 empty while the adapter keeps
	 * its previous items. A missing key throws JSONException out of this method before the cache
	 * or the adapter is touched.
	 */
	public void onPoolLoad(JSONObject response) throws JSONException {
		list1 = new ArrayList<QiangDanInfo>();
		swipeLayout.setRefreshing(false);
		progressHUD.dismiss();
		boolean res = response.getBoolean("result");
		if (res) {
			JSONObject dataJson = null;
			JSONArray array = response.getJSONArray("data");
			// A non-empty array hides the empty-state view; an empty one shows it and hides the
			// list container.
			if (array.length() > 0) {
				content.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.VISIBLE);// 显示 无数据
				swipeLayout.setVisibility(View.GONE);
			}
			for (int i = 0; i < array.length(); i++) {
				QiangDanInfo info = new QiangDanInfo();
				dataJson = array.getJSONObject(i);
				id = dataJson.getString("id");
				String img = dataJson.getString("img");
				String kh = dataJson.getString("kh");
				String gy_time = dataJson.getString("gy_time");
				String money = dataJson.getString("money");
				String g_ty = dataJson.getString("g_ty");
				String str = dataJson.getString("str");
				// url and quan are fields, not locals, so each row overwrites the previous row's
				// values.
				url = dataJson.getString("url");
				quan = dataJson.getString("s_name");

				info.setId(id);
				info.setImg(img);
				info.setKh(kh);
				info.setGy_time(gy_time);
				info.setMoney(money);
				info.setG_ty(g_ty);
				info.setQuan(quan);
				info.setStr(str);
				info.setUrl(url);
				list1.add(info);

			}
			// Saves to the prefs file username1 with pagesize 0; readCachenext1 reads the same
			// file and key, so both names must change together.
			savelist1(list1, "username1", 0);
			listAdapter.change(list1);
		}

	}

	// 缓存列表
	private void savelist1(List<QiangDanInfo> ros, String name, int size) {
		// Stores the whole list with Java serialization, so the list and QiangDanInfo must be
		// Serializable. An IOException is only printed, and the success log line still runs.
		alltasklist = this.getSharedPreferences(name, Activity.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 创建一个字节容器
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(ros);
			// Base64 text lets the raw byte stream be kept as a SharedPreferences string.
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

	// 读取缓存
	private List<QiangDanInfo> readCachenext1() {
		// Returns null when no cache string is found, and also when any read step fails; onCreate
		// treats null like an empty list.
		List<QiangDanInfo> roos = null;
		List<QiangDanInfo> list3 = null;
		alltasklist = this.getSharedPreferences("username1", Activity.MODE_PRIVATE);
		String productBase64 = alltasklist.getString("productBase64", "");
		if (productBase64 == "") {
			list3 = null;
		} else {
			// 先转换成byte[]数组再转换成对象
			byte[] base64 = null;
			try {
				base64 = Base64.decode(productBase64);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			// 读取器
			ObjectInputStream bis;
			try {
				bis = new ObjectInputStream(bais);
				try {
					// 读取对象并转换成list
					roos = (List<QiangDanInfo>) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("ok", "缓存读取成功");
			// roos is still null if reading the object failed.
			list3 = roos;
		}
		return list3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Backs the ListView with a swappable list of QiangDanInfo and rebinds recycled rows through
	 * ViewHolder.
	 */
	private class ListAdapter extends BaseAdapter {

		private List<QiangDanInfo> listItems;
		/**
		 * One holder field shared by all calls; each getView call reassigns it before using it.
		 */
		ViewHolder holder = null;

		public ListAdapter(ArrayList<QiangDanInfo> listItems) {

			if (listItems == null) {
				this.listItems = new ArrayList<QiangDanInfo>();
			} else {
				this.listItems = listItems;
			}
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list; other out-of-range positions still throw.
			return (listItems == null || listItems.size() == 0) ? null : listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.qiang_dan_item, null);
				holder.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
				holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
				holder.tupian = (CustomImageView) convertView.findViewById(R.id.tupian);
				holder.xiu = (Button) convertView.findViewById(R.id.xiu);
				holder.ban = (Button) convertView.findViewById(R.id.ban);
				holder.yuyuefkehu = (Button) convertView.findViewById(R.id.yuyuefkehu);
				// Offline, the field quan is set from list1 at this position; the row text itself
				// comes from listItems below.
				if(!Network.isOnline(MyOrderActivity.this)){
					quan = list1.get(position).getQuan();	
				}
				holder.xiu.setVisibility(View.VISIBLE);
				holder.xiu.setTextColor(getResources().getColor(R.color.li_blue));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Final so the click listeners below can capture this row's item.
			final QiangDanInfo info = listItems.get(position);
			if (info != null) {
				holder.tv2.setText("客户:" + info.getKh());
				holder.tv4.setText(info.getGy_time());
				holder.tv6.setText(info.getMoney());
				holder.tv7.setText(info.getG_ty());
				holder.yuyuefkehu.setText(info.getStr());
				// The image path from the item is appended to APP_URL to form the full address.
				String img = MyApplication.APP_URL + info.getImg();
				MyApplication.imageLoader(MyOrderActivity.this, holder.tupian, img, true, false);
				if(!Network.isOnline(MyOrderActivity.this)){
					quan = list1.get(position).getQuan();					
				}
				holder.xiu.setText(info.getQuan());
				Log.d("集合", MyApplication.APP_URL + img);
			}

			// Listeners are set again on every bind, so a recycled row always points at its
			// current item.
			holder.ll_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag carries a WWW@-prefixed path for onCommonClick to read from the
					// view; for example, id 42 gives WWW@mapp/order_detail/42.
					v.setTag("WWW@mapp/order_detail/" + info.getId());
					MyApplication.onCommonClick(MyOrderActivity.this, v);
				}
			});

			holder.yuyuefkehu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button's tag is the item's own url as sent by the server.
					v.setTag(info.getUrl());
					MyApplication.onCommonClick(MyOrderActivity.this, v);
				}
			});

			return convertView;
		}

		public void change(List<QiangDanInfo> list2) {
			// Keeps the passed list itself rather than a copy; null becomes a fresh empty list.
			listItems = list2 == null ? new ArrayList<QiangDanInfo>() : list2;
			notifyDataSetChanged();
		}

		// 在原来的数据上添加数据
		public void add(List<QiangDanInfo> list) {
			// Appends to the current backing list, which may be the same object as list1.
			listItems.addAll(list);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		RelativeLayout ll_item;
		TextView tv2;
		TextView tv4;
		TextView tv6;
		TextView tv7;
		CustomImageView tupian;
		Button ban, xiu, yuyuefkehu;
	}
}
