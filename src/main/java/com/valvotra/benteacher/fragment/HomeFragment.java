/*
 * Builds the home screen: a banner carousel and a list of task rows, both filled from two server
 * requests that updata starts on separate threads. onCreateView finds the views, reads the stored
 * province, city and district, and triggers the first load only when online. Pull-to-refresh and
 * an ACTION_UPDATEUI broadcast with a non-zero count trigger the same load again. Banner answers
 * go through onLoopImage, which also serializes the entries into SharedPreferences, while task
 * answers go through onPoolLoad into ListAdapter, whose rows open pages through
 * MyApplication.onCommonClick.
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
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.viewpagerindicator.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.adapter.ImagePagerAdapter;
import com.valvotra.benteacher.entity.HomeInfo;
import com.valvotra.benteacher.entity.ListInfo;
import com.valvotra.benteacher.entity.ListInfo2;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyJsonRequest;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Base64;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.Store;
import com.valvotra.benteacher.view.CustomImageView;
import com.valvotra.benteacher.view.MyListView;
import com.valvotra.benteacher.view.ScrollSwipeRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views found in onCreateView as fields so the response handlers, listeners and adapter,
 * which all run later, can reach them.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	private SharedPreferences alltasklist,imglist;
	/**
	 * url is overwritten with each task entry's url field in onPoolLoad, so after a load it holds
	 * the value of the last entry in the array.
	 */
	String quan, id, url;
	private ScrollSwipeRefreshLayout swipeLayout;
	View v;
	ScrollView scrollview;
	ImageView tv_left;
	TextView gengduo;
	List<ListInfo2> list1,list2;
	RelativeLayout rl_back;
	List<HomeInfo> list;
	AutoScrollViewPager viewPager;
	CirclePageIndicator indicator;
	String appCachePath;
	public static final String ACTION_UPDATEUI = "action.updateUI";
	/**
	 * Replaced in onCreateView by MyApplication.headers(null) and sent with the task request in
	 * loadPoolData.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	MyListView lv_home;
	ListAdapter listAdapter;
	String mm_id = "", mm_id1 = "";
	Store store;
	private LinearLayout content;
	ArrayList<View> allListView;
	LinearLayout zhql,zxcy,ll_about_bj;
	UpdateUIBroadcastReceiver broadcastReceiver;
	private MediaPlayer mediaPlayer;
	/**
	 * Static, so the values read from the store are shared at class level and overwritten each
	 * time an instance creates its view.
	 */
	public static String province = null ,city = null,district = null;
	


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_home, container, false);
		// When city comes back null the fixed default title is shown instead of a stored one.
		store = Store.init(getActivity(), "app", Context.MODE_APPEND);
		province = store.getString("province");
		city = store.getString("city");
		district = store.getString("district");
		if(city != null){
			// The last character is removed whenever 市 appears in the string, so a stored value
			// like 合肥市 becomes the title 合肥.
			if(city.contains("市")){
				city = city.substring(0, city.length()-1);
			}
			Helper.blockTopper(v, city, true);
		}else{
			
			Helper.blockTopper(v, "合肥", true);
		}
		rl_back = (RelativeLayout) v.findViewById(R.id.rl_back);
		// INVISIBLE rather than GONE hides the back control while keeping its space in the layout.
		rl_back.setVisibility(View.INVISIBLE);
		content = (LinearLayout) v.findViewById(R.id.content);
		tv_left = (ImageView) v.findViewById(R.id.tv_left);
		lv_home = (MyListView) v.findViewById(R.id.lv_home);
		gengduo = (TextView) v.findViewById(R.id.gengduo);
		gengduo.setOnClickListener(this);
		zhql = (LinearLayout) v.findViewById(R.id.zhql);
		zhql.setOnClickListener(this);
		zxcy = (LinearLayout) v.findViewById(R.id.zxcy);
		zxcy.setOnClickListener(this);
        ll_about_bj = (LinearLayout) v.findViewById(R.id.ll_about_bj);
		ll_about_bj.setOnClickListener(this);
		swipeLayout = (ScrollSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		scrollview = (ScrollView) v.findViewById(R.id.scrollview);
		swipeLayout.setColorScheme(R.color.blue, R.color.greenlight, R.color.orange, R.color.red);
		swipeLayout.setOnRefreshListener(listener);
		IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
		filter.addAction(ACTION_UPDATEUI);
		broadcastReceiver = new UpdateUIBroadcastReceiver();
		// Registered on the host activity, so ACTION_UPDATEUI broadcasts reach this fragment
		// through the activity's context; unregistered in onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, filter);
		tv_left.setVisibility(View.VISIBLE);
		viewPager = (AutoScrollViewPager) v.findViewById(R.id.viewPager_menu);
		indicator = (CirclePageIndicator) v.findViewById(R.id.activity_home_cpi_indicator);
		headers = MyApplication.headers(null);
		appCachePath = getActivity().getCacheDir().getAbsolutePath();

		// The adapter starts on an empty list so the list view can be attached before any data
		// arrives; onPoolLoad later swaps in the loaded list through change.
		ArrayList<ListInfo2> listItem = new ArrayList<ListInfo2>();
		listAdapter = new ListAdapter(listItem);
		lv_home.setAdapter(listAdapter);
		// Without a connection no request is sent, and the screen stays empty until a refresh or a
		// broadcast triggers updata.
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
		// Pairs with the registration in onCreateView; each view creation registers a new receiver
		// instance, so without this call the receivers would accumulate.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	/**
	 * The two loads run on separate threads, so their answers can arrive in either order; each
	 * handler updates only its own part of the screen, and only the task request stops the refresh
	 * spinner.
	 */
	public void updata() {
		new Thread(new Runnable() {
            public void run() {
            	loadLoopImage();
            }
        }).start();
		new Thread(new Runnable() {
			public void run() {
				loadPoolData();
			}
		}).start();
	}
				
	    /**
	     * 加载轮播图
	     */
	    private void loadLoopImage() {
	    	// Given the relative path mapp/getbanner and only a success listener, whereas
	    	// loadPoolData builds a full URL from API_URL and handles errors itself.
	    	AmyRequest.from(getActivity())
			.get("mapp/getbanner").submit(new AmyJsonListener() {
				
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					// An answer that comes after the fragment has left its activity is dropped.
					if (getActivity() != null) onLoopImage(response);
				}
			});
	    }
	    /**
	     * 根据json 初始化轮播图所需数据
	     * @param response
	     */
	    public void onLoopImage(JSONObject response){
	    	// list is replaced on every answer, so a false result leaves it empty while the pager
	    	// keeps whatever adapter it had before.
	    	list = new ArrayList<HomeInfo>();
	    	allListView = new ArrayList<View>();
			try {
				if(response.getBoolean("result")){
					JSONArray array = response.getJSONArray("data");
					for(int i = 0; i < array.length() ; i ++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String img = jsonObject.getString("img");
						String dz_url = jsonObject.getString("url");
						// url joins API_URL with the same img value; img, url and the entry's own
						// url field all go into one HomeInfo.
						String url = MyApplication.API_URL + jsonObject.getString("img");
						list.add(new HomeInfo(img, url, dz_url));
						
					}
					// Stored under the preferences file home with page size 0; readCachenext reads
					// the same file and key back.
					savelist(list, "home", 0);
					viewPager.startAutoScroll();
					// The pager advances every 2500 milliseconds and pauses while touched.
					viewPager.setInterval(2500);
					viewPager.setStopScrollWhenTouch(true);
					// setInfiniteLoop(true) lets the adapter wrap past the last banner, and the
					// indicator receives list.size(), the number of banner entries.
					viewPager.setAdapter(new ImagePagerAdapter(getActivity(), list).setInfiniteLoop(true));
					indicator.setViewPager(list.size(), viewPager);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

	    /**
	     * 加载任务池
	     */
	    private void loadPoolData() {
	    	// Sent on the application's shared Volley queue; both the success and error callbacks
	    	// stop the pull-to-refresh spinner, so a refresh ends either way.
	    	String url = MyApplication.API_URL + "mapp/getmission";
			AmyJsonRequest jr = new AmyJsonRequest(Request.Method.GET,url, null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Log.e("------", response.toString());
							swipeLayout.setRefreshing(false);
							try {
								// A JSONException from onPoolLoad, such as a missing key in any
								// entry, is only printed; the rows already shown stay, because
								// change is reached only after the whole array parses.
								onPoolLoad(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							swipeLayout.setRefreshing(false);
							// Uses the context of v, the root view inflated in onCreateView.
							Hint.Short(v.getContext(), "加载失败！");
						}
					}, headers);
			MyApplication.getHttpQueue().add(jr);
		}
		
	    /**
	     * 根据json 初始化任务池所需数据
	     */
	    public void onPoolLoad (JSONObject response) throws JSONException {
			// Stops the spinner again, which does nothing when the caller already did, and resets
			// the scroll view to its top so the new list is seen from its first row.
			swipeLayout.setRefreshing(false);
			scrollview.scrollTo(0, 0);
			list1 = new ArrayList<ListInfo2>();
			if(response.getBoolean("result")){
				JSONArray array = response.getJSONArray("data");
				// An empty data array leaves the adapter on its previous list, so rows from an
				// earlier load stay visible.
				if(array == null  || array.length() <= 0){
					
				}else {
					for(int i = 0; i < array.length() ; i ++) {
						ListInfo2 info = new ListInfo2();
						JSONObject jsonObject = array.getJSONObject(i);
						// getString throws on any missing key, which aborts the loop; every field
						// is read as a string, including over and bj, which getView compares with
						// string values.
						String id = jsonObject.getString("id");
						String img = jsonObject.getString("img");
						String over = jsonObject.getString("over");
						String money = jsonObject.getString("money");
						String g_ty = jsonObject.getString("g_ty");
						String addtime = jsonObject.getString("addtime");
						String state = jsonObject.getString("state");
						String bj = jsonObject.getString("bj");
						String lift = jsonObject.getString("lift");
						String s_ty = jsonObject.getString("s_ty");
						String pca = jsonObject.getString("pca");
						String g_nums = jsonObject.getString("g_nums");
						url = jsonObject.getString("url");
						info.setId(id);
						info.setOver(over);
						info.setImg(img);
						info.setAddtime(addtime);
						info.setG_ty(g_ty);
						info.setMoney(money);
						info.setG_ty(g_ty);
						info.setState(state);
						info.setBj(bj);
						info.setUrl(url);
						info.setLift(lift);
						info.setS_ty(s_ty);
						info.setPca(pca);
						info.setG_nums(g_nums);
						list1.add(info);							
					}
					listAdapter.change(list1);
				}
			}
	    }
	
		/**
		 * Offline, the spinner is stopped at once because no request callback will run to stop it.
		 */
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				if (Network.isOnline(getActivity())) {
					updata();
				} else {
					swipeLayout.setRefreshing(false);
					Hint.Short(getActivity(), "当前网络不可用！");
				}
			}
		};
	    
		/**
		 * 数据存本地
		 * @param ros
		 * @param name
		 * @param size
		 */
		private void savelist(List<HomeInfo> ros,String name, int size) {
			// Serializes the whole list with Java object serialization, Base64-encodes the bytes
			// and stores the text under productBase and size under pagesize. Every HomeInfo must
			// be Serializable, or writeObject throws an IOException, only its stack trace is
			// printed and nothing is stored; commit writes synchronously and each save replaces
			// the previous value.
			imglist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos); 
				oos.writeObject(ros);
				String productBase64 = new String(Base64.encode(baos.toByteArray())); 
				SharedPreferences.Editor editor=imglist.edit();
		        editor.putString("productBase", productBase64);
		        editor.putInt("pagesize", size);
		        editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("ok", "存储成功 ，值："+  size);
		}
		/**
		 *获取缓存数据
		 */
		@SuppressWarnings("unchecked")
		private List<HomeInfo> readCachenext() {
		    List<HomeInfo> ros = null;
			// Reverses savelist for the file home: an empty stored string returns null, otherwise
			// the text is decoded and deserialized, and a class or stream error is printed and
			// also yields null.
			imglist = getActivity().getSharedPreferences("home", Context.MODE_PRIVATE);
		    String productBase64 = imglist.getString("productBase", "");
		    if(productBase64 == ""){
		    }else{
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
						ros = (List<HomeInfo>) bis.readObject();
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
			return ros;	   
		}
		/**
		 * 数据存本地
		 * @param ros
		 * @param name
		 * @param size
		 */
		private void savelist1(List<ListInfo> ros,String name, int size) {
			// Same scheme as savelist for ListInfo lists but under the key productBase64;
			// readCachenext1 reads it back from the file list, so the two pair only when name is
			// list.
			alltasklist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos); 
				oos.writeObject(ros);
				String productBase64 = new String(Base64.encode(baos.toByteArray())); 
				SharedPreferences.Editor editor=alltasklist.edit();
		        editor.putString("productBase64", productBase64);
		        editor.putInt("pagesize", size);
		        editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("ok", "存储成功 ，值："+  size);
		}
		
		/**
		 *获取缓存数据
		 */
		@SuppressWarnings("unchecked")
		private List<ListInfo> readCachenext1() {
			List<ListInfo> ros = null;
			// Reverses savelist1 from the file list: an empty stored string returns null, and a
			// class or stream error during deserialization is printed and also yields null.
			alltasklist = getActivity().getSharedPreferences("list", Context.MODE_PRIVATE);
			String productBase64 = alltasklist.getString("productBase64", "");
			if(productBase64 == ""){
			}else{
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
						ros = (List<ListInfo>) bis.readObject();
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
			return ros;	   
		}
		

	    @Override
	    public void onClick(View v) {
	    	// Each of the four views gets a tag string before MyApplication.onCommonClick receives
	    	// the view; a view with another id reaches it with whatever tag it already had.
	    	if (v.getId() == R.id.zxcy) {
	    		v.setTag("WWW@mself/shop");
			}else if(v.getId() == R.id.zhql){
				v.setTag("WWW@mapp/news");
			}else if(v.getId() == R.id.gengduo){
				v.setTag("WWW@mtask/index");
			}else if(v.getId() == R.id.ll_about_bj){
				v.setTag("WWW@mtask/bidlist");
			}

			 MyApplication.onCommonClick(getActivity(),v);
		}
		/**
		 * 处理报价提交结果
		 * @param response
		 * @throws JSONException 
		 */
		private void onTiJiaoResponse(JSONObject response) throws JSONException{
			// Shows the raw response first; on success it opens WebActivity at APP_URL plus
			// mtask/bidlist and plays the ring sound once, otherwise only a failure toast is
			// shown.
			Toast.makeText(getActivity(),"==="+response.toString(),Toast.LENGTH_SHORT).show();
			if (response.getBoolean("result")) {
						Toast.makeText(getActivity(),"报价成功",Toast.LENGTH_SHORT).show();
												
					    Intent intent  = new Intent(getActivity(),WebActivity.class);
		        		intent.putExtra("url", MyApplication.APP_URL+"mtask/bidlist");
		        		startActivity(intent);
		        		// An existing player is released only when it is not playing; a new one is
		        		// created either way and replaces the field.
		        		if(mediaPlayer!=null && !(mediaPlayer.isPlaying())){
		        			mediaPlayer.stop();
		        			mediaPlayer.release();		        			
		        		}
		        		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ring);
		        		mediaPlayer.setLooping(false);
		        		mediaPlayer.start();	
			}else{
               Toast.makeText(getActivity(),"很遗憾，该任务已被别的师傅领取",Toast.LENGTH_SHORT).show();
			}
			
		}
	
	
	@SuppressLint("ResourceAsColor")
	private class ListAdapter extends BaseAdapter {
		/**
		 * Passed as the flags argument of setSpan in matcherSearchText.
		 */
		private static final int SPAN_EXCLUSIVE_EXCLUSIVE = 0;
		private List<ListInfo2> listItems;
		public ListAdapter(ArrayList<ListInfo2> list) {
			// A null list becomes an empty one, so getCount and getView never see null.
			listItems = list == null ? new ArrayList<ListInfo2>() : list;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			// Returns null for an empty list; a position beyond the list still throws from
			// List.get.
			return listItems == null || listItems.size() == 0 ? null : listItems.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}


		@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A row view is inflated only when none is offered for recycling; its children are
			// looked up once and kept in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_item, null);
				holder.ll_item = (ViewGroup) convertView.findViewById(R.id.ll_item);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
				holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
				holder.tv8 = (TextView) convertView.findViewById(R.id.tv8);
				holder.tv9 = (TextView) convertView.findViewById(R.id.tv9);
				holder.tv10 = (TextView) convertView.findViewById(R.id.tv10);
				holder.tv11 = (TextView) convertView.findViewById(R.id.tv11);
				holder.ll_over = (LinearLayout) convertView.findViewById(R.id.ll_over);
				holder.mey = (LinearLayout) convertView.findViewById(R.id.mey);
				holder.tupian = (CustomImageView) convertView.findViewById(R.id.tupian);
				holder.yuyuefkehu = (ImageView) convertView.findViewById(R.id.yuyuefkehu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ListInfo2 info = listItems.get(position);
			if (info != null) {
				holder.tv2.setText("地  址:"+Html.fromHtml("<font color=''>"+info.getPca()+ "</font>"));
				holder.tv4.setText(info.getLift());
				holder.tv6.setText(info.getG_nums());
				holder.tv7.setText(info.getG_ty());
				holder.tv8.setText(info.getS_ty());
				holder.mey.setVisibility(View.GONE);
				// The price block is hidden here and shown again only for bj 2, so recycled rows
				// do not keep a price from an earlier item.
				holder.tv9.setText("发布时间：" + info.getAddtime());
				// Rows are recycled, so the price block is hidden and the action image shown here
				// before the bj branches adjust them; tv10 is not reset, so for a bj value with no
				// branch it keeps what a recycled row last set.
				holder.yuyuefkehu.setVisibility(View.VISIBLE);
				// over equal to 1 shows ll_over; any other value hides it, so a recycled row is
				// reset either way.
				if (info.getOver().equals("1")) {
					holder.ll_over.setVisibility(View.VISIBLE);
				} else {
					holder.ll_over.setVisibility(View.GONE);
				}
				// bj picks the action image and status text: for example bj 2 shows the qiang
				// image plus the price block with tv11 set to ¥ followed by money, while 3 and 5
				// hide the image and show a status text in tv10.
				if (info.getBj().equals("1")) {
					holder.yuyuefkehu.setImageResource(R.drawable.index_baojia_btn);
					holder.tv10.setVisibility(View.GONE);
				} else if (info.getBj().equals("2")) {
					holder.yuyuefkehu.setImageResource(R.drawable.qiang);
					holder.tv10.setVisibility(View.GONE);
					holder.mey.setVisibility(View.VISIBLE);
					holder.tv11.setText("¥"+info.getMoney());
				} else if (info.getBj().equals("3")) {
					holder.yuyuefkehu.setVisibility(View.GONE);
					holder.tv10.setVisibility(View.VISIBLE);
					holder.tv10.setText("商家取消");
				}else if (info.getBj().equals("4")) {
					holder.yuyuefkehu.setImageResource(R.drawable.price_over);
					holder.tv10.setVisibility(View.GONE);
				}else if (info.getBj().equals("5")) {
					holder.yuyuefkehu.setVisibility(View.GONE);
					holder.tv10.setVisibility(View.VISIBLE);
					holder.tv10.setText("进行中");
				}else if (info.getBj().equals("6")) {
					holder.tv10.setVisibility(View.VISIBLE);
					holder.tv10.setText("进行中");
					holder.yuyuefkehu.setVisibility(View.GONE);
				}
				// Row images use APP_URL as their prefix, while banner entries use API_URL; Glide
				// with getActivity() ties the load to the host activity.
				String img = MyApplication.APP_URL + info.getImg();
          		Glide.with(getActivity())
          		.load(img)
          		.into(holder.tupian);
				
				Log.d("集合",MyApplication.APP_URL + img);

			}
			// The listener is set on every bind, so a recycled row opens the page for the info at
			// its current position, with that item's id appended to the tag path.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setTag("WWW@mapp/order_detail/"+ info.getId());
					MyApplication.onCommonClick(getActivity(), v);
				}
			});
			return convertView;
		}
		
		/**
		 * Colors only the first occurrence of keyword; if it is absent the text comes back without
		 * a span. Example: text abcabc with keyword bc gives start 1 and a span from 1 to 3.
		 */
		public CharSequence matcherSearchText(int color, String text, String keyword) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int start = text.indexOf(keyword);
			if (start != -1) {
				builder.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return builder;
		}

		public void change(List<ListInfo2> lists) {
			// A null list becomes empty, and the given list is kept, not copied, so later add
			// calls append to it.
			listItems = lists == null ? new ArrayList<ListInfo2>() : lists;
			notifyDataSetChanged();
		}

		public void add(List<ListInfo2> list) {
			// Appends in place to the current list, which after change is the list that was passed
			// to change.
			listItems.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Per-row cache of child views, created once for each inflated row and kept as that row's tag.
	 */
	class ViewHolder {
		ViewGroup ll_item;
		TextView tv2;
		TextView tv4;
		TextView tv6;
		TextView tv7;
		TextView tv8;
		TextView tv9;
		TextView tv10;
		TextView tv11;
		ImageView yuyuefkehu;
		Button  xiu,ban;
		CustomImageView tupian;
		LinearLayout mey,ll_over;
	}


	/**
	 * Reloads the screen when an ACTION_UPDATEUI broadcast arrives with a non-zero count.
	 */
	public class UpdateUIBroadcastReceiver extends BroadcastReceiver {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 // getInt yields 0 when the extras lack count, so such a broadcast causes no reload.
			 int count = intent.getExtras().getInt("count");
			 if(count != 0){
				 // updata is started from an extra thread, which in turn starts the two load
				 // threads.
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
}
