/*
 * Shows a list of order rows filtered by one of three status tabs, loaded from "mapp/guyongs" with
 * the selected typeid and cached on the device for offline use. onCreateView wires the swipe
 * refresh and the three tab buttons; each of these calls loadPoolData, whose response goes to
 * onPoolLoad, which builds list2, saves it through savelist3 and hands it to the adapter. When the
 * device is offline at creation, readCachenext3 restores the last saved list instead. The fields
 * typeid, list2, url, quan and id are shared between the handlers, the response callback and the
 * adapter's getView.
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
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.dialog.ZProgressHUD;
import com.valvotra.benteacher.entity.QiangDanInfo;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.shuaxin.PullToRefreshLayout;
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

public class GuYongFragment extends Fragment{

	/**
	 * These are overwritten row by row in onPoolLoad, and quan is also overwritten in getView
	 * while offline, so none of them holds a value for a particular row.
	 */
	String url,quan,id;
	ListAdapter				listAdapter;
	
	private ListView				listView;
	private PullToRefreshLayout		ptrl;
	private boolean					isFirstIn = true;

	private SwipeRefreshLayout		swipeLayout;
	private LinearLayout content;
	ZProgressHUD progressHUD;
	View view;
	Button weichuli,yiwancheng,chulizhong,yuyuefkehu;
	/**
	 * Holds the rows most recently loaded or read from the cache. getView indexes it by position
	 * while offline, so it must stay the same list object the adapter shows.
	 */
	List<QiangDanInfo> list2;
	 private SharedPreferences imglist,alltasklist;
	 
	/**
	 * The swipe refresh reads this same field, so pulling down reloads whichever tab was last
	 * selected.
	 */
	int typeid=1;//1表示未处理 2处理中 3已完成
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseSavedInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	public void parseSavedInstanceState(Bundle state) {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parseSavedInstanceState(savedInstanceState);
		final View view = inflater.inflate(R.layout.activity_guyong, container, false);
		listView = (ListView) view.findViewById(R.id.content_view);
		content = (LinearLayout)view.findViewById(R.id.content);
		
		progressHUD = ZProgressHUD.getInstance(getActivity());
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// When offline, the refresh indicator is stopped here at once, because no response will
		// arrive to stop it in onPoolLoad.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					if (Network.isOnline(getActivity())) {
						loadPoolData(typeid);
					} else {
						swipeLayout.setRefreshing(false);
						Hint.Short(getActivity(), "当前网络不可用！");
					}
				}
			});
		swipeLayout.setColorScheme(R.color.blue, R.color.greenlight, R.color.orange, R.color.red);
		
		weichuli = (Button)view.findViewById(R.id.weichuli);
		yiwancheng = (Button)view.findViewById(R.id.yiwancheng);
		chulizhong = (Button)view.findViewById(R.id.chulizhong);
		
		// Each tab handler sets typeid, shows the swipe layout again (an empty result in
		// onPoolLoad hides it), highlights its own button, dims the other two and reloads. For
		// example, tapping chulizhong sets typeid to 2 and requests typeid=2.
		weichuli.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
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
		// The adapter starts with an empty list so the ListView has an adapter before the first
		// response arrives.
		ArrayList<QiangDanInfo> listItem = new ArrayList<QiangDanInfo>();
		listAdapter = new ListAdapter(listItem);
		listView.setAdapter(listAdapter);
		// Online, the first load uses typeid 1. Offline, the cache holds whatever tab was loaded
		// last, because savelist3 always writes under the same preference name and key.
		if(Network.isOnline(getActivity()))
		{
			loadPoolData(typeid);
		}
		else
		{
			list2=readCachenext3();
			if(list2!=null && list2.size()>0)
			{
				listAdapter.change(list2);
			}
			else
			{
				// With no cached rows, the placeholder view is shown and the list area is hidden.
				content.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
		}
		return view;
	}
	/**
	 * The parameter shadows the field of the same name; every caller passes the field. The
	 * progress dialog shown here is dismissed in onPoolLoad.
	 */
	private void loadPoolData(int typeid) {
		progressHUD.setMessage("正在加载……");
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		AmyRequest.from(getActivity()).get("mapp/guyongs").param("typeid", String.valueOf(typeid)).submit(new AmyJsonListener() {

			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onPoolLoad(response);
			}

		});
	}
	/**
	 * Runs on each load response. The spinner and refresh indicator are stopped before the result
	 * is checked, so they clear even when result is false. A false result leaves the list, list2
	 * and the cache unchanged. A missing key in any row throws JSONException out of the loop, so
	 * neither the cache nor the adapter is updated.
	 */
	public void onPoolLoad(JSONObject response) throws JSONException {
		progressHUD.dismiss();
		swipeLayout.setRefreshing(false);
		if (response.getBoolean("result")) {
			list2 = new ArrayList<QiangDanInfo>();
			JSONArray array = response.getJSONArray("data");
			// An empty array shows the placeholder and hides the swipe layout. A non-empty array
			// only hides the placeholder and does not make the swipe layout visible again; the tab
			// handlers do that.
			if(array.length()<=0)
			{
				content.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
			else
			{
				content.setVisibility(View.GONE);
			}
			for (int i = 0; i < array.length(); i++) {
				QiangDanInfo info = new QiangDanInfo();

				JSONObject jsonObject = array.getJSONObject(i);
				id = jsonObject.getString("id");
				String img = jsonObject.getString("img");
				String kh = jsonObject.getString("kh");
				String gy_time = jsonObject.getString("gy_time");
				String money = jsonObject.getString("money");
				String g_ty = jsonObject.getString("g_ty");
				String str = jsonObject.getString("str");
				// url and quan are fields, so after the loop they keep the last row's values.
				url = jsonObject.getString("url");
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
				
				list2.add(info);
			}
			// 保存list
			savelist3(list2, "username3", 0);
			// list2 itself is passed, not a copy, which keeps the adapter's list and list2 the
			// same object for getView's offline lookup.
			listAdapter.change(list2);
		}
	}
	// 存储Object方式实现保存对象
	private void savelist3(List<QiangDanInfo> ros, String name, int size) {
		// The whole list is written with Java serialization, then Base64-encoded so it can be
		// stored as a preference string. Each save overwrites the single key, so only the latest
		// list is kept. If serialization throws an IOException, commit is skipped and the previous
		// cache stays.
		alltasklist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(ros);
			String productBase64 = new String(Base64.encode(baos.toByteArray()));
			SharedPreferences.Editor editor = alltasklist.edit();

			editor.putString("productBase641", productBase64);
			// The size argument is stored under "pagesize"; the only shown caller passes 0.
			editor.putInt("pagesize", size);
			// commit writes synchronously, so the cache is on disk before the adapter is updated.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功 ，值：" + size);

	}

	// 读取Object
	@SuppressWarnings("unchecked")
	private List<QiangDanInfo> readCachenext3() {
		List<QiangDanInfo> roos = null;
		// The preference name must match the "username3" that onPoolLoad passes to savelist3.
		alltasklist = getActivity().getSharedPreferences("username3", Context.MODE_PRIVATE);
		// When nothing has been saved yet, the default "" is returned and the method returns null.
		String productBase64 = alltasklist.getString("productBase641", "");

		byte[] base64 = null;
		if (productBase64 == "") {
			roos = null;
		} else {
			try {
				base64 = Base64.decode(productBase64);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			// Any stream or class-loading failure is only printed, so roos stays null and the
			// caller shows the empty placeholder.
			try {
				bis = new ObjectInputStream(bais);
				try {
					// The cast is unchecked because readObject returns Object; the stored value is
					// the list that savelist3 wrote.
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
		}
		return roos;
	}
	/**
	 * Holds a reference to the list passed in, not a copy. add appends to that list in place, so
	 * when it is list2, list2 grows as well.
	 */
	private class ListAdapter extends BaseAdapter {
		
		 private List<QiangDanInfo> listItems;

		 public ListAdapter(ArrayList<QiangDanInfo> listItems) {
	            this.listItems = (listItems == null) ? (new ArrayList<QiangDanInfo>()) : listItems;
	        }

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// An empty list yields null instead of an IndexOutOfBoundsException.
			return ((listItems == null) || (listItems.size() == 0)) ? null : listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row inflates the layout and keeps its child views in a ViewHolder stored as
			// the tag; a recycled row reuses them. Anything set only in this branch, such as
			// making xiu visible, carries over to every later use of that row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qiang_dan_item, null);
				holder.ll_item = (ViewGroup) convertView.findViewById(R.id.ll_item);
				
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
				holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
				
				holder.tupian = (CustomImageView) convertView.findViewById(R.id.tupian);
				
				holder.yuyuefkehu = (Button) convertView.findViewById(R.id.yuyuefkehu);
				holder.xiu = (Button) convertView.findViewById(R.id.xiu);
				
			    // Offline, quan comes from list2 by position. This only lines up because
			    // every change() call in this fragment passes list2 itself.
			    if(!Network.isOnline(getActivity()))
				{
			    	quan = list2.get(position).getQuan();
				}
				
			    holder.xiu.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every text field is set on each call because a recycled row still shows the previous
			// row's values.
			final QiangDanInfo info = listItems.get(position);
			if (null != info) {

				holder.tv2.setText("客户:"+info.getKh());
				holder.tv4.setText(info.getGy_time());
				holder.tv6.setText(info.getMoney());
				holder.tv7.setText(info.getG_ty());
				holder.yuyuefkehu.setText(info.getStr());
			
				// The row's img is a relative path, which is prefixed with MyApplication.APP_URL
				// before loading.
				String img = MyApplication.APP_URL+info.getImg();
				MyApplication.imageLoader(getActivity(), holder.tupian, img, true, false);
				 if(!Network.isOnline(getActivity()))
					{
				    	quan = list2.get(position).getQuan();
					}
					
					holder.xiu.setText(info.getQuan());
					holder.xiu.setTextColor(getResources().getColor(R.color.li_blue));
				
					Log.d("集合", MyApplication.APP_URL+img);
				}
			
		// The listeners are replaced on each bind so that the captured info matches the row now
		// shown. The target is handed over in the view's tag just before onCommonClick is called;
		// for an id of 42 the tag is "WWW@mapp/order_detail/42".
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     v.setTag("WWW@mapp/order_detail/"+info.getId());
		    	 MyApplication.onCommonClick(getActivity(), v);
			}
		});
		
		holder.yuyuefkehu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				     // This button takes the row's own url from the response as its target.
				     v.setTag(info.getUrl());
			    	 MyApplication.onCommonClick(getActivity(), v);
			}
		});
			return convertView;
	}
	public void change(List<QiangDanInfo> items) {
        // A null list is replaced by an empty one, so getCount never dereferences null.
        this.listItems = (items == null) ? (new ArrayList<QiangDanInfo>()) : items;
        notifyDataSetChanged();
    }

    public void add(List<QiangDanInfo> items) {
        this.listItems.addAll(items);
        notifyDataSetChanged();
    }

		}
	
	class ViewHolder {
		ViewGroup ll_item;
		
		TextView tv2, tv4, tv6,tv7;
		CustomImageView tupian;
		Button yuyuefkehu,xiu,ban;
	}
}
