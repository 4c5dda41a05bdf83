/*
 * Loads a task list from the server endpoint mapp/getmission_2/ with a Volley GET request and
 * shows it in a ListView through the inner ListAdapter. loadPoolData shows the shared progress HUD
 * and queues the request. onPoolLoad parses the JSON into ListInfo2 rows, stores them in list2 and
 * hands them to the adapter, or shows the empty-state layout when nothing was parsed. Tapping a
 * row tags it with a "WWW@" route string and passes it to MyApplication.onCommonClick. Helpers
 * store lists in SharedPreferences as Base64 of Java-serialized objects, and onTiJiaoResponse
 * opens the bid list page and plays a sound.
 */
package com.valvotra.benteacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.dialog.ZProgressHUD;
import com.valvotra.benteacher.entity.HomeInfo;
import com.valvotra.benteacher.entity.ListInfo;
import com.valvotra.benteacher.entity.ListInfo2;
import com.valvotra.benteacher.network.AmyJsonRequest;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick maps four view ids to "WWW@" route tags before delegating to
 * MyApplication.onCommonClick. getView uses the same tag convention for row taps.
 */
public class OrderFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Preferences handle reassigned by savelist1 and readCachenext1 on each call.
     */
    private SharedPreferences alltasklist;
    /**
     * Created in onCreateView with an empty list; onPoolLoad swaps its rows through change().
     */
    ListAdapter listAdapter;
    /**
     * HUD from ZProgressHUD.getInstance; loadPoolData shows it, and onPoolLoad or the request's
     * error listener dismisses it.
     */
    ZProgressHUD progressHUD;

    /**
     * Preferences handle reassigned by savelist and readCachenext on each call.
     */
    private SharedPreferences imglist;

    /**
     * Empty-state layout, made visible (with swipeLayout hidden) when there are no rows to show.
     */
    LinearLayout content;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private PullToRefreshLayout ptrl;
    Button xindan, yibaojia, weibaojia, yiguyong;
    Button yuyuefkehu;

    /**
     * Rows from the last onPoolLoad, replaced by a new list on every response, including one whose
     * result is false. onCreateView reuses it when offline, which only helps if this instance
     * already loaded once.
     */
    List<ListInfo2> list2;
    /**
     * Overwritten for every parsed item, so after a load it holds the url of the last row; each
     * row also keeps its own copy.
     */
    String url;
    String quan;

    private View view;
    private boolean isFirstIn = true;
    /**
     * Created in onTiJiaoResponse to play R.raw.ring.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced in onCreateView by MyApplication.headers(null) and sent with every request from
     * loadPoolData.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Empty, and onSaveInstanceState writes nothing, so no state passes through the Bundle across
     * recreation.
     */
    public void parseSavedInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        view = inflater.inflate(R.layout.activity_order, container, false);
        listView = (ListView) view.findViewById(R.id.content_view);
        // Must run before any loadPoolData call, since the request is built with this map.
        headers = MyApplication.headers(null);

        content = (LinearLayout) view.findViewById(R.id.content);
        // The progress HUD is set up here because loadPoolData, called further down, uses it right
        // away.
        progressHUD = ZProgressHUD.getInstance(getActivity());
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // Pull-to-refresh starts disabled, so the listener below only fires if setEnabled(true) is
        // called later.
        swipeLayout.setEnabled(false);
        swipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads only when online; otherwise the spinner is stopped at once and
                        // the toast says the network is unavailable.
                        if (Network.isOnline(getActivity())) {
                            loadPoolData();
                        } else {
                            swipeLayout.setRefreshing(false);
                            Hint.Short(getActivity(), "当前网络不可用！");
                        }
                    }
                });

        // The adapter starts empty so getCount returns 0 until onPoolLoad or the offline branch
        // calls change().
        ArrayList<ListInfo2> listItem = new ArrayList<ListInfo2>();
        listAdapter = new ListAdapter(listItem);
        listView.setAdapter(listAdapter);

        // Offline: show rows cached in list2 from an earlier load if any; otherwise show the
        // empty-state layout and hide the list.
        if (!Network.isOnline(getActivity())) {
            if (list2 != null && list2.size() > 0) {
                listAdapter.change(list2);
            } else {
                content.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        } else {
            loadPoolData();
        }

        return view;
    }


    /**
     * Shows the HUD, then issues a GET with no body. Success goes to onPoolLoad; failure dismisses
     * the HUD and toasts "加载失败！". The HUD is a shared instance, so its message and spinner type
     * are set before each show.
     */
    private void loadPoolData() {
        progressHUD.setMessage("正在加载……");
        progressHUD.setSpinnerType(2);
        progressHUD.show();
        String uri = MyApplication.API_URL + "mapp/getmission_2/";
        AmyJsonRequest jr = new AmyJsonRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the full raw response at error level.
                        Log.e("------", response.toString());
                        swipeLayout.setRefreshing(false);
                        try {
                            // A JSONException from a missing or mistyped key lands here and is
                            // only printed. By then onPoolLoad has already dismissed the HUD and
                            // reset list2, but the adapter keeps its previous rows.
                            onPoolLoad(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                Hint.Short(view.getContext(), "加载失败！");
            }
        }, headers);

        // The request runs on the application-wide Volley queue; the listeners run later, after
        // this method returns.
        MyApplication.getHttpQueue().add(jr);
    }

    /**
     * Expects {"result": boolean, "data": [objects]}. Each row field is read with getString, so a
     * missing key throws and aborts the rest of the parse. A JSON null value is read as the text
     * "null", so the strings stored in rows are never null. Example: result true with three data
     * objects gives a three-row list2 passed to change(); result false leaves list2 empty and
     * shows the placeholder.
     */
    public void onPoolLoad(JSONObject response) throws JSONException {
        swipeLayout.setRefreshing(false);
        progressHUD.dismiss();
        // A fresh list each time; change() stores this same reference, so later add() calls append
        // to list2 itself.
        list2 = new ArrayList<ListInfo2>();
        if (response.getBoolean("result")) {
            JSONArray array = response.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    ListInfo2 info = new ListInfo2();
                    JSONObject jsonObject = array.getJSONObject(i);
                    String id = jsonObject.getString("id");//任务号
                    String img = jsonObject.getString("img");
                    String money = jsonObject.getString("money");
                    String g_ty = jsonObject.getString("g_ty");//任务类型
                    String addtime = jsonObject.getString("addtime");//时间
                    String state = jsonObject.getString("state");
                    String bj = jsonObject.getString("bj");
                    String lift = jsonObject.getString("lift");
                    String s_ty = jsonObject.getString("s_ty");
                    String pca = jsonObject.getString("pca");
                    String g_nums = jsonObject.getString("g_nums");
                    // Assigns the field, not a local, so url ends up holding the last row's value.
                    url = jsonObject.getString("url");

                    info.setId(id);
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

                    list2.add(info);

                }
                // change() runs only when data is non-empty. With an empty array the adapter keeps
                // its old rows, but the check below hides the list anyway.
                listAdapter.change(list2);
            }
        }
        // list2 was just assigned, so only its size matters here; an empty result shows the
        // placeholder and hides the swipe container.
        if (list2 == null || list2.size() <= 0) {
            content.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }

    }


    // 把一个list<HomeInfo> 对象缓存在本地
    private void savelist(List<HomeInfo> ros, String name, int size) {
        // Serializes the whole list with ObjectOutputStream, Base64-encodes the bytes and stores
        // them under "productBase", with size under "pagesize", in the preference file given by
        // name. Every element must be Serializable, or writeObject throws an IOException, which is
        // printed and leaves nothing stored. commit() writes synchronously.
        imglist = getActivity().getSharedPreferences(name, Activity.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = imglist.edit();// 获取编辑器
            editor.putString("productBase", productBase64);
            editor.putInt("pagesize", size);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功 ，值：" + size);

    }

    // 读取本地存储的list<HomeInfo>对象
    private List<HomeInfo> readCachenext() {
        List<HomeInfo> roos = null;
        // Reads from the fixed file "home", so it finds data only if savelist was called with name
        // "home". Returns null when the key is absent.
        imglist = (getActivity().getSharedPreferences("home",
                Activity.MODE_PRIVATE));
        String productBase64 = imglist.getString("productBase", "");
        if (productBase64 == "") {
            return null;
        } else {
            byte[] base64 = null;
            try {
                base64 = Base64.decode(productBase64);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis;
            try {
                bis = new ObjectInputStream(bais);
                try {
                    // The cast is unchecked. A ClassNotFoundException or stream error is printed
                    // and leaves roos null, so callers must handle a null return even when data
                    // exists.
                    roos = (List<HomeInfo>) bis.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("ok", "缓存读取成功");
            return roos;
        }

    }

    /**
     * Same scheme as savelist, but the Base64 text goes under the key "productBase64".
     */
    private void savelist1(List<ListInfo> ros, String name, int size) {
        alltasklist = getActivity().getSharedPreferences(name,
                Activity.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = alltasklist.edit();// 获取编辑器
            editor.putString(
                    "productBase64", productBase64);
            editor.putInt("pagesize", size);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功 ，值：" + size);

    }

    // 读取本地存储的list<ListInfo>对象
    private List<ListInfo> readCachenext1() {
        List<ListInfo> roos = null;
        // Reads the fixed file "list" under "productBase64", matching savelist1 only when it was
        // called with name "list".
        alltasklist = (getActivity().getSharedPreferences("list",
                Activity.MODE_PRIVATE));
        String productBase64 = alltasklist.getString(
                "productBase64", "");
        if (productBase64 == "") {
            return null;
        } else {
            byte[] base64 = null;
            try {
                base64 = Base64.decode(productBase64);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis;
            try {
                bis = new ObjectInputStream(bais);
                try {
                    roos = (List<ListInfo>) bis.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("ok", "缓存读取成功");
            return roos;
        }

    }

    /**
     * 列表
     *
     */
    @SuppressLint("ResourceAsColor")
    private class ListAdapter extends BaseAdapter {

        /**
         * Holds whatever list change() last received, by reference.
         */
        private List<ListInfo2> listItems;

        /**
         * Span flag passed to setSpan in matcherSearchText.
         */
        private static final int SPAN_EXCLUSIVE_EXCLUSIVE = 0x00000000;

        /**
         * A null argument becomes an empty list, so getCount never dereferences null.
         */
        public ListAdapter(ArrayList<ListInfo2> listItems) {
            super();
            if (listItems == null) {
                listItems = new ArrayList<ListInfo2>();
            }
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            return this.listItems.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns null for an empty list; any other out-of-range position throws from
            // List.get.
            return this.listItems == null || this.listItems.size() == 0 ? null
                    : this.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        @SuppressLint({"UseValueOf", "SimpleDateFormat"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so every field below is set
            // from scratch for each position; the holder tagged on the view is not read back.
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_item1, null);
            holder.ll_item = (ViewGroup) view.findViewById(R.id.ll_item);
            holder.tv1 = (TextView) view.findViewById(R.id.tv1);
            holder.tv2 = (TextView) view.findViewById(R.id.tv2);
            holder.tv4 = (TextView) view.findViewById(R.id.tv4);
            holder.tv6 = (TextView) view.findViewById(R.id.tv6);
            holder.tv7 = (TextView) view.findViewById(R.id.tv7);
            holder.tv8 = (TextView) view.findViewById(R.id.tv8);
            holder.tv9 = (TextView) view.findViewById(R.id.tv9);
            holder.tv10 = (TextView) view.findViewById(R.id.tv10);
            holder.tv11 = (TextView) view.findViewById(R.id.tv11);
            holder.ll_over = (LinearLayout) view.findViewById(R.id.ll_over);
            holder.mey = (LinearLayout) view.findViewById(R.id.mey);
            holder.tupian = (CustomImageView) view.findViewById(R.id.tupian);
            holder.yuyuefkehu = (TextView) view.findViewById(R.id.yuyuefkehu);

            view.setTag(holder);
            final ListInfo2 info = listItems.get(position);


            /*
             * 绑定数据
             */
            if (info != null) {

                // Joining the Spanned from Html.fromHtml with a String keeps only its text. tv2
                // therefore shows "地址:" followed by the pca value with the tags stripped.
                holder.tv2.setText("地址:" + Html.fromHtml("<font color=''>"
                        + info.getPca()
                        + "</font>"
                ));
                holder.tv1.setText(info.getG_ty());
                holder.tv4.setText(info.getS_ty());
                holder.tv6.setText(info.getG_nums());
                holder.tv8.setText(info.getS_ty());


                // Money block hidden for every row.
                holder.mey.setVisibility(View.GONE);
                holder.tv9.setText("发布时间：" + info.getAddtime());

                // Default status "等待雇佣" with ll_over hidden. When the bj value equals "7" the text
                // becomes "雇佣其他" and ll_over is shown. Rows from onPoolLoad never hold a null bj,
                // so equals is safe to call here.
                holder.yuyuefkehu.setVisibility(View.VISIBLE);
                holder.ll_over.setVisibility(View.GONE);
                holder.yuyuefkehu.setText("等待雇佣");
                if (info.getBj().equals("7")) {
                    holder.yuyuefkehu.setText("雇佣其他");
                    holder.ll_over.setVisibility(View.VISIBLE);
                }
                // The row image URL is APP_URL followed by the relative img path from the
                // response.
                String img = MyApplication.APP_URL + info.getImg();
                Glide.with(getActivity()).load(img).into(holder.tupian);
                Log.d("集合", MyApplication.APP_URL + img);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag "WWW@mapp/order_detail/<id>" tells onCommonClick which page to open;
                    // info is final so this listener can capture it.
                    v.setTag("WWW@mapp/order_detail/" + info.getId());
                    MyApplication.onCommonClick(getActivity(), v);
                }

            });

            return view;
        }

        /**
         * Colors only the first occurrence of keyWord. Example: string "abcab" with keyWord "ab"
         * spans indexes 0 to 2. When keyWord is absent the text is returned unstyled. An empty
         * keyWord matches at 0 and gives a zero-length span.
         */
        public CharSequence matcherSearchText(int color, String string,
                                              String keyWord) {
            SpannableStringBuilder builder = new SpannableStringBuilder(string);
            int fstart = string.indexOf(keyWord);
            if (fstart != -1)
                builder.setSpan(new ForegroundColorSpan(color), fstart,
                        fstart + keyWord.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        /**
         * Stores the caller's list itself rather than a copy and redraws the list; null becomes an
         * empty list.
         */
        public void change(List<ListInfo2> lists) {
            if (lists == null) {
                lists = new ArrayList<ListInfo2>();
            }
            listItems = lists;
            this.notifyDataSetChanged();
        }

        /**
         * lists must not be null. The rows are appended to whatever list change() last stored.
         */
        public void add(List<ListInfo2> lists) {
            listItems.addAll(lists);
            this.notifyDataSetChanged();
        }
    }


    /**
     * Filled in getView for each row; ban and xiu are declared but never assigned there.
     */
    class ViewHolder {
        Button ban;
        CustomImageView tupian;
        TextView tv1, tv2, tv4, tv6, tv7, tv8, tv9, tv10, tv11;
        TextView yuyuefkehu;
        Button xiu;
        LinearLayout ll_over, mey;
        public ViewGroup ll_item;
    }


    @Override
    public void onClick(View v) {

        // Known ids get a "WWW@" route tag. Any other id is passed on with whatever tag the view
        // already has.
        if (v.getId() == R.id.zxcy) {
            v.setTag("WWW@mself/shop");
        } else if (v.getId() == R.id.zhql) {
            v.setTag("WWW@mapp/news");
        } else if (v.getId() == R.id.gengduo) {
            v.setTag("WWW@mtask/index");
        } else if (v.getId() == R.id.ll_about_bj) {
            v.setTag("WWW@mtask/bidlist");
        }
        MyApplication.onCommonClick(getActivity(), v);
    }

    /**
     * First toasts the raw response. On result true it toasts "报价成功", opens WebActivity on APP_URL
     * + "mtask/bidlist" and plays R.raw.ring. On false it toasts that another worker already took
     * the task.
     */
    private void onTiJiaoResponse(JSONObject response) throws JSONException {
        Toast.makeText(getActivity(),
                "===" + response.toString(), Toast.LENGTH_SHORT).show();
        if (response.getBoolean("result")) {
            Toast.makeText(getActivity(),
                    "报价成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", MyApplication.APP_URL
                    + "mtask/bidlist");
            startActivity(intent);
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getActivity(),
                    R.raw.ring);
            // Looping is off, so the ring plays once per successful response.
            mediaPlayer.setLooping(false);
            mediaPlayer.start();

        } else {
            Toast.makeText(getActivity(),
                    "很遗憾，该任务已被别的师傅领取", Toast.LENGTH_SHORT).show();
        }
    }


}
