/*
 * Fetches a list of order entries from the server, shows them in a ListView through the inner
 * adapter, and opens an order's detail page when its row is tapped. onCreateView inflates the
 * layout and builds an empty adapter, then either starts a load or, when offline, shows whatever
 * list2 holds or the empty panel. loadPoolData shows the progress HUD and queues a GET; its
 * success callback hands the JSON to onPoolLoad, which rebuilds list2 and pushes it into the
 * adapter, while whichever callback runs dismisses the HUD. The class also holds helpers that
 * Java-serialize lists into SharedPreferences as Base64 text and read them back, a click handler
 * that maps four view ids to page routes, and a bid-response handler.
 */
package com.valvotra.benteacher.fragment;

import android.annotation.SuppressLint;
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

public class OrderFragment3 extends Fragment implements View.OnClickListener {
    /**
     * After a load, url holds the "url" field of the last row parsed, because onPoolLoad
     * overwrites it once per row.
     */
    String quan, url;
    Button yiguyong;
    Button xindan;
    Button yuyuefkehu;
    Button weibaojia;
    Button yibaojia;
    String id;
    private LinearLayout content;
    private SwipeRefreshLayout swipeLayout;
    private View view;
    private MediaPlayer mediaPlayer;
    private boolean isFirstIn = true;
    /**
     * Replaced in onCreateView by MyApplication.headers(null) and sent with every request queued
     * by loadPoolData.
     */
    private Map<String, String> headers = new HashMap<>();
    private SharedPreferences imglist;
    /**
     * Null until the first successful onPoolLoad, which assigns a new list on every call; the
     * adapter then holds this same list object.
     */
    List<ListInfo2> list2;
    ZProgressHUD progressHUD;
    ListAdapter listAdapter;
    private ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes nothing to outState, so the list is rebuilt by a fresh load when the view is created
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    private PullToRefreshLayout ptrl;
    /**
     * Called first in onCreateView with the saved bundle; its body is empty, so the bundle has no
     * effect.
     */
    public void parseSavedInstanceState(Bundle savedInstanceState) {
    }
    private SharedPreferences alltasklist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        view = inflater.inflate(R.layout.activity_order, container, false);
        listView = (ListView) view.findViewById(R.id.content_view);

        headers = MyApplication.headers(null);
        content = (LinearLayout) view.findViewById(R.id.content);
        progressHUD = ZProgressHUD.getInstance(getActivity());
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The pull gesture stays off while this is false, so the listener below does not run from
        // user swipes.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once and a short notice is shown instead of
                // queuing a request.
                if (Network.isOnline(getActivity())) {

                    loadPoolData();
                } else {
                    swipeLayout.setRefreshing(false);
                    Hint.Short(getActivity(), "当前网络不可用！");
                }
            }
        });
        // The constructor turns null into an empty list, so getCount returns 0 until a load
        // arrives.
        listAdapter = new ListAdapter(null);
        listView.setAdapter(listAdapter);
        // Offline, list2 is only non-empty if this fragment instance already loaded once and its
        // view is being created again; otherwise the empty panel is shown in place of the swipe
        // container.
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
     * Shows the HUD before queueing the request. onPoolLoad dismisses it, or the error listener.
     */
    private void loadPoolData() {
        progressHUD.setMessage("正在加载……");
        progressHUD.setSpinnerType(2);
        progressHUD.show();

        // This local url is separate from the url field.
        String url = MyApplication.API_URL + "mapp/getmission_3/";

        AmyJsonRequest jr = new AmyJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("------", response.toString());
                // Stops the pull spinner before parsing, so it stops even when onPoolLoad throws.
                swipeLayout.setRefreshing(false);
                try {
                    onPoolLoad(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the HUD is closed here, since onPoolLoad is never
                // reached.
                progressHUD.dismiss();
                Hint.Short(view.getContext(), "加载失败！");
            }
        }, headers);
        MyApplication.getHttpQueue().add(jr);
    }

    /**
     * Expects a JSON object with a boolean "result" and an array "data" of rows, each row carrying
     * all thirteen keys read below; getString also accepts numbers and turns them into text, so
     * the stored values are never null.
     */
    public void onPoolLoad(JSONObject response) throws JSONException {
        swipeLayout.setRefreshing(false);
        progressHUD.dismiss();
        // A new list each call, so rows from an earlier load are never merged with this one.
        list2 = new ArrayList<>();
        if (response.getBoolean("result")) {
            JSONArray array = response.getJSONArray("data");
            // getJSONArray throws JSONException when "data" is missing or not an array, which goes
            // up to the response listener.
            if (array != null) {
                // With an empty array the adapter keeps its earlier rows, but the check at the end
                // still shows the empty panel.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        ListInfo2 info = new ListInfo2();
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Local id, separate from the id field.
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
                        list2.add(info);
                    }
                    // A row that lacks any key makes getString throw inside the loop, so this is
                    // not reached and the adapter keeps the previous list.
                    listAdapter.change(list2);
                }
            }
        }

        // Runs when "result" is false or "data" is empty, for example {"result":true,"data":[]}.
        // These are the only visibility changes made to both views in this class, so a later
        // non-empty load leaves the empty panel shown.
        if (list2 == null || list2.size() <= 0) {
            content.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Java-serializes the list, Base64-encodes it and stores it under "productBase" in the prefs
     * file given by name, with size under "pagesize". readCachenext reads the file "home", so
     * the two only meet when name is "home". A serialization failure is printed only, and the
     * success log still runs.
     */
    private void savelist(List<HomeInfo> ros, String name, int size) {
        // Reassigns the shared imglist field to the file named by the caller.
        imglist = getActivity().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos.toByteArray()));
            SharedPreferences.Editor editor = imglist.edit();
            editor.putString("productBase", productBase64);
            editor.putInt("pagesize", size);
            // commit writes synchronously on the calling thread; its boolean result is not
            // checked.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功 ，值：" + size);

    }

    /**
     * Reads the "productBase" entry of the "home" file written by savelist. It returns null when
     * nothing is stored. If building the stream or readObject fails, the trace is printed and roos
     * stays null, yet the success log still runs and null is returned.
     */
    private List<HomeInfo> readCachenext() {
        List<HomeInfo> roos = null;
        imglist = getActivity().getSharedPreferences("home", android.content.Context.MODE_PRIVATE);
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
            ObjectInputStream bis = null;
            try {
                bis = new ObjectInputStream(bais);
                try {
                    // The cast is unchecked: the element type is only checked when a caller reads
                    // an element as HomeInfo.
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
     * Backs the ListView with a list of ListInfo2; change swaps in a whole list and add appends to
     * the current one, and both refresh the view.
     */
    @SuppressLint("ResourceAsColor")
    private class ListAdapter extends BaseAdapter {
        private static final int SPAN_EXCLUSIVE_EXCLUSIVE = 0;
        private List<ListInfo2> listItems;

        public ListAdapter(ArrayList<ListInfo2> listItems) {
            // Null becomes an empty list, so getCount and getView never meet a null list.
            this.listItems = listItems == null ? new ArrayList<ListInfo2>() : listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list; for a non-empty list an out-of-range position throws
            // from List.get.
            return listItems == null || listItems.size() == 0 ? null : listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the ListView cannot tell rows apart by id.
            return 0;
        }

        @SuppressLint({"UseValueOf", "SimpleDateFormat"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // Inflates a new row on every call instead of reusing convertView, so every holder
            // field is looked up again each time.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_item1, null);
            holder.ll_item = (ViewGroup) convertView.findViewById(R.id.ll_item);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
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
            holder.yuyuefkehu = (TextView) convertView.findViewById(R.id.yuyuefkehu);
            convertView.setTag(holder);
            final ListInfo2 info = listItems.get(position);
            if (info != null) {
                // Joining the Spanned from Html.fromHtml to a String uses its toString, so the row
                // shows plain text "地址:" followed by pca.
                holder.tv2.setText("地址:" + Html.fromHtml("<font color=''>" + info.getPca() + "</font>"));
                holder.tv1.setText(info.getG_ty());
                holder.tv4.setText(info.getS_ty());
                holder.tv6.setText(info.getG_nums());
                holder.tv8.setText(info.getS_ty());
                holder.mey.setVisibility(View.GONE);
                holder.tv9.setText("发布时间：" + info.getAddtime());
                holder.yuyuefkehu.setVisibility(View.VISIBLE);
                // Only the exact string "1" shows the ll_over layout; any other value hides it.
                if (info.getOver().equals("1")) {
                    holder.ll_over.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_over.setVisibility(View.GONE);
                }
                // bj picks the row's action: "1" sets the button to "立即报价"; "2" sets "立即抢单" and
                // shows the price row, e.g. money "150" shows "¥150"; "3" hides the button and
                // shows "商家取消"; "4" sets "报价结束" and leaves tv10 as the layout sets it; "5" and "6"
                // hide the button and show "进行中". Any other value keeps the button visible with
                // its layout text.
                if (info.getBj().equals("1")) {
                    holder.yuyuefkehu.setText("立即报价");
                    holder.tv10.setVisibility(View.GONE);
                } else if (info.getBj().equals("2")) {
                    holder.yuyuefkehu.setText("立即抢单");
                    holder.tv10.setVisibility(View.GONE);
                    holder.mey.setVisibility(View.VISIBLE);
                    holder.tv11.setText("¥" + info.getMoney());
                } else if (info.getBj().equals("3")) {
                    holder.yuyuefkehu.setVisibility(View.GONE);
                    holder.tv10.setVisibility(View.VISIBLE);
                    holder.tv10.setText("商家取消");
                } else if (info.getBj().equals("4")) {
                    holder.yuyuefkehu.setText("报价结束");
                } else if (info.getBj().equals("5")) {
                    holder.yuyuefkehu.setVisibility(View.GONE);
                    holder.tv10.setVisibility(View.VISIBLE);
                    holder.tv10.setText("进行中");
                } else if (info.getBj().equals("6")) {
                    holder.tv10.setVisibility(View.VISIBLE);
                    holder.tv10.setText("进行中");
                    holder.yuyuefkehu.setVisibility(View.GONE);
                }

                // img is a path joined to APP_URL; Glide loads it asynchronously into the row's
                // image view.
                String imgurl = MyApplication.APP_URL + info.getImg();
                Glide.with(getActivity()).load(imgurl).into(holder.tupian);
                Log.d("集合", MyApplication.APP_URL + imgurl);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replaces the holder tag set above with a route string built from the row's
                    // id, the same "WWW@" tag form used by onClick below.
                    v.setTag("WWW@mapp/order_detail/" + info.getId());
                    MyApplication.onCommonClick(getActivity(), v);
                }
            });
            return convertView;
        }

        /**
         * Colors only the first match of keyword. For text "abcab" and keyword "ab", start is 0
         * and end is 2, so "ab" at the front is colored and the later one is not. An empty keyword
         * gives start 0 and end 0, a zero-length span.
         */
        public CharSequence matcherSearchText(int color, String text, String keyword) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int start = text.indexOf(keyword);
            if (start != -1) {
                final ForegroundColorSpan span = new ForegroundColorSpan(color);
                final int end = start + keyword.length();
                builder.setSpan(span, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        public void change(List<ListInfo2> listItems) {
            // Keeps the caller's list object rather than a copy, so later changes to that list
            // show up at the next refresh.
            this.listItems = listItems == null ? new ArrayList<ListInfo2>() : listItems;
            notifyDataSetChanged();
        }

        public void add(List<ListInfo2> listItems) {
            // Appends into the list currently held; after change(list2) this also grows list2. A
            // null argument makes addAll throw.
            this.listItems.addAll(listItems);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        Button xiu, ban;
        TextView tv1, tv2, tv4, tv6, tv7, tv8, tv9, tv10, tv11;
        CustomImageView tupian;
        LinearLayout ll_over, mey;
        TextView yuyuefkehu;
        ViewGroup ll_item;
    }

    /**
     * Reads the "productBase64" entry of the "list" file written by savelist1 and turns it back
     * into a list of ListInfo, with the same null returns and printed failures as readCachenext.
     */
    private List<ListInfo> readCachenext1() {
        List<ListInfo> roos = null;
        alltasklist = getActivity().getSharedPreferences("list", android.content.Context.MODE_PRIVATE);

        String productBase64 = alltasklist.getString("productBase64", "");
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
            ObjectInputStream bis = null;
            try {
                bis = new ObjectInputStream(bais);
                try {
                    // Unchecked cast, as in readCachenext; a wrong element type only fails when an
                    // element is used as ListInfo.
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
     * Same scheme as savelist, but the key is "productBase64". readCachenext1 reads the file
     * "list", so the two only meet when name is "list".
     */
    private void savelist1(List<ListInfo> ros, String name, int size) {
        alltasklist = getActivity().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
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


    /**
     * Maps four view ids to route tags before passing the view to MyApplication.onCommonClick; a
     * view with any other id is passed on with whatever tag it already carries.
     */
    @Override
    public void onClick(View v) {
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
     * Handles a bid reply. It first shows the whole response as a toast. When "result" is true it
     * shows a success toast, opens WebActivity on the bid list page and plays R.raw.ring once.
     * When "result" is false it shows the taken-by-another message. A missing "result" key throws
     * JSONException to the caller.
     */
    private void onTiJiaoResponse(JSONObject response) throws JSONException {
        Toast.makeText(getActivity(), "===" + response.toString(), Toast.LENGTH_SHORT).show();
        if (response.getBoolean("result")) {
            Toast.makeText(getActivity(), "报价成功", Toast.LENGTH_SHORT).show();
            Intent in = new Intent(getActivity(), WebActivity.class);
            in.putExtra("url", MyApplication.APP_URL + "mtask/bidlist");
            startActivity(in);
            // A player left from an earlier call is stopped and released only when it is not
            // playing; a new player is then created for this sound.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ring);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } else {
            Toast.makeText(getActivity(), "很遗憾，该任务已被别的师傅领取", Toast.LENGTH_SHORT).show();

        }

    }
}
