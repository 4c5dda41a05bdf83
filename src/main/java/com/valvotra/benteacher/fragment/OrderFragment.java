/*
 * A Fragment that fetches the order-pool task list as JSON over Volley and shows it in a ListView
 * through the inner ListAdapter. onCreateView builds the adapter on an empty list, then calls
 * loadPoolData when online, or reuses list2 from an earlier load in this fragment instance when
 * offline. loadPoolData hands the response to onPoolLoad, which turns each entry into a ListInfo2,
 * keeps the result in list2 and passes it to the adapter. Each row's "bj" code picks its action
 * label and status text, and tapping a row tags it with an order-detail path for
 * MyApplication.onCommonClick. Helper pairs store and reload lists as Base64 text of
 * Java-serialized objects in SharedPreferences, and onTiJiaoResponse reacts to a quote submission
 * by opening the bid list and playing a sound.
 */
package com.valvotra.benteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class OrderFragment extends Fragment implements View.OnClickListener {
    private View view;
    ZProgressHUD progressHUD;

    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Holds the rows from the last successful parse; it outlives the view, so an offline
     * onCreateView can show it again without a request.
     */
    private List<ListInfo2> list2;

    private Button xindan, yibaojia, weibaojia, yiguyong, yuyuefkehu;
    private boolean isFirstIn = true;

    /**
     * Starts as an empty map and is replaced in onCreateView by MyApplication.headers(null); the
     * same map is passed to every pool request.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private LinearLayout content;
    private String quan;

    private PullToRefreshLayout ptrl;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Preference handles that are reassigned on each call to the save and read helpers, so they
     * hold whichever file was opened last.
     */
    private SharedPreferences imglist, alltasklist;
    /**
     * url is overwritten by onPoolLoad for every entry, so after a load it holds the "url" of the
     * last entry in the array.
     */
    private String url, id;

    /**
     * Kept as a field so that onTiJiaoResponse can release the previous player before creating the
     * next one.
     */
    private MediaPlayer mediaPlayer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing is written to outState, and parseSavedInstanceState reads nothing, so a recreated
     * view gets its rows from the network or from list2 only.
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    public void parseSavedInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        view = inflater.inflate(R.layout.activity_order, container, false);

        listView = (ListView) view.findViewById(R.id.content_view);


        // Headers are fetched again each time the view is created, before any request is queued.
        headers = MyApplication.headers(null);
        content = (LinearLayout) view.findViewById(R.id.content);
        progressHUD = ZProgressHUD.getInstance(getActivity());

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R
                .id.swipe_container);
        // The swipe gesture is switched off, so the refresh listener below only runs if the layout
        // is enabled again.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When offline no request is made; the spinner is stopped and a "network
                // unavailable" toast is shown instead.
                if (Network.isOnline(getActivity())) {
                    loadPoolData();

                } else {
                    swipeLayout.setRefreshing(false);
                    Hint.Short(getActivity(), "当前网络不可用！");


                }
            }
        });

        // The adapter starts on an empty list so the ListView is valid before any data arrives;
        // later data replaces it through change().
        ArrayList<ListInfo2> listItem = new ArrayList<ListInfo2>();

        listAdapter = new ListAdapter(listItem);
        listView.setAdapter(listAdapter);

        if (!Network.isOnline(getActivity())) {

            // Offline with earlier rows shows them; offline with nothing loaded hides the list
            // container and shows the empty-state layout.
            if (list2 != null && list2.size() > 0) {
                listAdapter.change(list2);
            } else {
                content.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        }
        else {
            loadPoolData();
        }
        return view;
    }

    /*****
     * 任务池
     ****/
    private void loadPoolData() {
        // The progress dialog stays up until a callback runs: the error listener dismisses it
        // directly and the success path dismisses it in onPoolLoad.
        progressHUD.setMessage("正在加载……");
        progressHUD.setSpinnerType(2);
        progressHUD.show();
        // This local url shadows the field of the same name, which only onPoolLoad writes.
        String url = MyApplication.API_URL + "mapp/getmission_1/"; // 订单池任务
        AmyJsonRequest jr =
                new AmyJsonRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("------", response.toString());
                                swipeLayout.setRefreshing(false);

                                // If parsing throws, the exception is printed and the adapter
                                // keeps its previous rows, because change() is only reached after
                                // the whole array parses.
                                try {
                                    onPoolLoad(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog is closed and a "load failed" toast
                        // shown; list2 and the adapter keep whatever they had.
                        progressHUD.dismiss();
                        Hint.Short(view.getContext(), "加载失败！");
                    }
                }, headers);
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        MyApplication.getHttpQueue().add(jr);
    }

    /**
     * list2 is replaced before "result" is checked, so a false result or an empty "data" array
     * leaves list2 empty and shows the empty state, while the adapter keeps its earlier rows.
     */
    public void onPoolLoad(JSONObject response) throws JSONException {
        swipeLayout.setRefreshing(false);
        progressHUD.dismiss();

        list2 = new ArrayList<ListInfo2>();
        // getBoolean throws JSONException when "result" is missing or not a boolean, which the
        // caller catches.
        if (response.getBoolean("result") == true) {
            JSONArray array = response.getJSONArray("data");
            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    ListInfo2 info = new ListInfo2();

                    // Every getString below throws when its key is missing, so one incomplete
                    // entry aborts the whole parse and no rows are shown from this response.
                    JSONObject jsonObject = array.getJSONObject(i);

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

                // The adapter now holds list2 itself, not a copy, so later adapter changes also
                // alter list2.
                listAdapter.change(list2);

            }
        }
        // list2 was just created, so only the size test matters: zero rows switch to the
        // empty-state layout.
        if (list2 == null || list2.size() <= 0) {
            content.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /*****
     * 订单缓存
     *
     * @param ros
     * @param getlist
     * @param size
     ****/
    private void savelist(List<HomeInfo> ros, String getlist, int size) {
        // The list is Java-serialized, Base64-encoded and stored under "productBase" with the size
        // under "pagesize" in the preference file named by getlist. An element that is not
        // Serializable makes writeObject throw, and then nothing is committed.
        imglist = getActivity().getSharedPreferences(getlist,
                Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos
                    .toByteArray()));
            SharedPreferences.Editor sharedata = imglist.edit();
            sharedata.putString("productBase", productBase64);
            sharedata.putInt("pagesize", size);
            // commit() writes synchronously; its boolean result is not checked.
            sharedata.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logged whether or not the write succeeded.
        Log.i("ok", "存储成功 ，值：" + size);

    }

    private List<HomeInfo> readCachenext() {
        List<HomeInfo> roos = null;

        // Reads the "home" file under key "productBase", the layout savelist writes when getlist
        // is "home", and reverses it: Base64 decode, then deserialize.
        imglist = getActivity().getSharedPreferences("home",
                Context.MODE_PRIVATE);
        String productBase64 = imglist.getString("productBase", "");
        if (productBase64 == "") {
            return null;
        }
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
                // The cast is unchecked: a stored list of another element type only fails later,
                // with ClassCastException, when an element is used.
                roos = (List<HomeInfo>) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logged on every path; on a deserialization failure roos stays null and null is returned.
        Log.i("ok", "缓存读取成功");
        return roos;
    }

    /*****
     * 任务缓存
     *
     * @param ros
     * @param getname
     * @param size
     ****/
    private void savelist1(List<ListInfo> ros, String getname, int size) {
        // Same scheme as savelist, but the Base64 text goes under "productBase64" in the file
        // named by getname.
        alltasklist = getActivity().getSharedPreferences(getname,
                Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos
                    .toByteArray()));
            SharedPreferences.Editor sharedata = alltasklist.edit();
            sharedata.putString("productBase64", productBase64);
            sharedata.putInt("pagesize", size);
            sharedata.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功 ，值：" + size);

    }

    private List<ListInfo> readCachenext1() {
        List<ListInfo> roos = null;

        // Mirrors readCachenext, reading key "productBase64" from the "list" file, which matches
        // savelist1 when getname is "list".
        alltasklist = getActivity().getSharedPreferences("list",
                Context.MODE_PRIVATE);
        String productBase64 = alltasklist.getString("productBase64", "");
        if (productBase64 == "") {
            return null;
        }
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

    @Override
    public void onClick(View v) {
        // Each known view id gets a "WWW@" path tag before the shared handler runs; any other id
        // keeps whatever tag it already had.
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
     * Groups one row's views; getView builds a fresh holder for every row and stores it as that
     * row's tag.
     */
    class ViewHolder {
        ViewGroup ll_item;
        TextView tv1, tv2, tv4, tv6, tv7, tv8, tv9, tv10, tv11, yuyuefkehu;
        Button ban, xiu;
        CustomImageView tupian;
        LinearLayout mey, ll_over;
    }

    @SuppressLint("ResourceAsColor")
    private class ListAdapter extends BaseAdapter {
        /**
         * Passed as the flags argument of setSpan; its value is 0.
         */
        private static final int SPAN_EXCLUSIVE_EXCLUSIVE = 0;
        private List<ListInfo2> listItems;

        public ListAdapter(ArrayList<ListInfo2> listItem) {
            // A null list becomes an empty one, so getCount never dereferences null.
            listItems = listItem == null ? new ArrayList<ListInfo2>() : listItem;
        }

        @Override
        public int getCount() {

            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems != null && listItems.size() != 0 ? listItems
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @SuppressLint({"UseValueOf", "SimpleDateFormat"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so each row starts
            // from layout defaults and no state from a recycled row can carry over into a bj
            // branch that leaves a view untouched.
            final ViewHolder holder = new ViewHolder();

            final View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.home_list_item1, null);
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
            if (info != null) {

                // Html.fromHtml returns a Spanned that is concatenated into a String, so the text
                // ends up as "地址:" followed by the pca value, without styling.
                holder.tv2.setText("地址:" + Html.fromHtml("<font color=''>" + info.getPca() + "</font>"));
                holder.tv1.setText(info.getG_ty());
                holder.tv4.setText(info.getS_ty());
                holder.tv6.setText(info.getG_nums());
                holder.tv8.setText(info.getS_ty());
                // The price block is hidden by default; only bj "2" shows it.
                holder.mey.setVisibility(View.GONE);
                holder.tv9.setText("发布时间：" + info.getAddtime());

                // The action label is visible by default; bj "3", "5" and "6" hide it.
                holder.yuyuefkehu.setVisibility(View.VISIBLE);


                // Only an "over" value of exactly "1" shows ll_over; any other value hides it.
                if (info.getOver().equals("1")) {

                    holder.ll_over.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_over.setVisibility(View.GONE);
                }

                // bj picks the row state: "1" shows the "立即报价" (quote now) label; "2" shows "抢单"
                // (grab order) with the price, e.g. money "120" gives "¥120"; "3" shows "商家取消"
                // (merchant cancelled) in tv10; "4" labels the button "报价结束" (quoting over); "5"
                // and "6" show "进行中" (in progress). Any other value keeps the defaults set above.
                if (info.getBj().equals("1")) {

                    holder.yuyuefkehu.setText("立即报价");
                    holder.tv10.setVisibility(View.GONE);
                } else if (info.getBj().equals("2")) {
                    holder.yuyuefkehu.setText("抢单");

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
                    holder.tv10.setText("  进行中");

                } else if (info.getBj().equals("6")) {
                    holder.tv10.setVisibility(View.VISIBLE);
                    holder.tv10.setText("  进行中");
                    holder.yuyuefkehu.setVisibility(View.GONE);
                }

                // The image path from the response is relative and is joined to APP_URL before
                // Glide loads it into the row.
                String img = MyApplication.APP_URL + info.getImg();

                Glide.with(getActivity()).load(img).into(holder.tupian);
                Log.d("集合", MyApplication.APP_URL + img);
            }

            // The listener captures this row's info, so each row opens its own order.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For example, id "57" gives the tag "WWW@mapp/order_detail/57", which the
                    // shared handler then receives.
                    v.setTag("WWW@mapp/order_detail/" + info.getId());
                    MyApplication.onCommonClick(getActivity(), v);
                }
            });

            return view;
        }

        /**
         * Colors only the first occurrence of keyword in text, e.g. text "abcabc" and keyword "bc"
         * color indices 1 to 3. If keyword is absent, the text comes back unstyled.
         */
        public CharSequence matcherSearchText(int color, String text, String keyword) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int start = text.indexOf(keyword);
            // An empty keyword gives start 0 and end 0, so a zero-length span is set at the
            // beginning of the text.
            int end = keyword.length() + start;
            if (start != -1) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        public void change(List<ListInfo2> lists) {
            // The passed list is kept by reference, not copied; null becomes an empty list.
            listItems = lists == null ? new ArrayList<ListInfo2>() : lists;

            notifyDataSetChanged();
        }

        public void add(List<ListInfo2> lists) {
            // Appends into the current list, which is list2 after a load, so list2 grows too; a
            // null argument makes addAll throw NullPointerException.
            listItems.addAll(lists);

            notifyDataSetChanged();
        }
    }


    /**
     * A toast first shows the raw response. On a true result it confirms the quote, opens
     * WebActivity on APP_URL plus "mtask/bidlist" and plays R.raw.ring once; otherwise it says the
     * task was already taken by another worker.
     */
    private void onTiJiaoResponse(JSONObject response) throws JSONException {
        Toast.makeText(getActivity(), "===" + response.toString(), Toast.LENGTH_SHORT).show();
        if (response.getBoolean("result") == true) {
            Toast.makeText(getActivity(), "报价成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", MyApplication.APP_URL + "mtask/bidlist");
            startActivity(intent);
            // A previous player that has finished playing is stopped and released before the field
            // is reassigned.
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
