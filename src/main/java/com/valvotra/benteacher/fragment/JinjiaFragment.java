/*
 * Shows a list of items fetched from mapp/jingjias for one of three tab types, and caches the last
 * loaded list on the device for offline use. onCreateView wires the tabs and swipe refresh. It
 * then either requests type 1 or, when offline, shows the cached list. loadPoolData shows a
 * progress HUD and sends the request; onPoolLoad parses the rows into QiangDanInfo objects, saves
 * them with savelist2 and hands them to ListAdapter. The fragment shares typeid between the tabs
 * and refresh, and shares list2 between loading, caching and getView.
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

public class JinjiaFragment extends Fragment {

    private ListView listView;
    View view;
    private SwipeRefreshLayout swipeLayout;
    ZProgressHUD progressHUD;
    ListAdapter listAdapter;
    /**
     * id, url and quan are overwritten for each parsed row in onPoolLoad, so after a load they
     * hold the last row's values; quan is also reassigned in getView when offline.
     */
    String id, url, quan;
    private PullToRefreshLayout ptrl;
    private LinearLayout content;

    private boolean isFirstIn = true;
    private SharedPreferences imglist, alltasklist;
    Button weichuli, yiwancheng, chulizhong, yuyuefkehu;
    /**
     * Tab type sent as the typeid request parameter: 1, 2 or 3, set by the weichuli, chulizhong
     * and yiwancheng buttons. It starts at 1, so the first load and any swipe refresh before a tab
     * tap request type 1.
     */
    int typeid = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }

    /**
     * Nothing is written to outState, so a recreated fragment starts again with typeid 1 and an
     * empty adapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Has no body; it is called from both onCreate and onCreateView, so any restore code added
     * here would run twice.
     */
    public void parseSavedInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_jingjia, container, false);

        listView = (ListView) view.findViewById(R.id.content_view);

        progressHUD = ZProgressHUD.getInstance(getActivity());
        content = (LinearLayout) view.findViewById(R.id.content);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // Swipe refresh reloads the current tab only when online. Offline it stops the spinner at
        // once, because onPoolLoad, which otherwise stops it, is never reached.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (Network.isOnline(getActivity())) {
                    loadPoolData(typeid);
                } else {
                    swipeLayout.setRefreshing(false);
                    Hint.Short(getActivity(), "当前网络不可用！");
                }
            }
        });
        swipeLayout.setColorScheme(R.color.blue, R.color.greenlight,
                R.color.orange, R.color.red);
        weichuli = (Button) view.findViewById(R.id.weichuli);
        yiwancheng = (Button) view.findViewById(R.id.yiwancheng);
        chulizhong = (Button) view.findViewById(R.id.chulizhong);
        // Each of the three tab buttons follows the same steps. It sets typeid and shows the list
        // again, since an empty result or empty cache may have hidden it. It takes the
        // select_qiangdan background and white text, gives the other two mselect_qiangdan and
        // black_s, then reloads. Tapping chulizhong, for example, requests typeid=2.
        weichuli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeid = 1;
                swipeLayout.setVisibility(View.VISIBLE);
                weichuli.setBackgroundResource(R.drawable.select_qiangdan);
                yiwancheng.setBackgroundResource(R.drawable.mselect_qiangdan);
                chulizhong.setBackgroundResource(R.drawable.mselect_qiangdan);
                weichuli.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                yiwancheng.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                chulizhong.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                loadPoolData(typeid);
            }
        });
        chulizhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeid = 2;
                swipeLayout.setVisibility(View.VISIBLE);
                weichuli.setBackgroundResource(R.drawable.mselect_qiangdan);
                yiwancheng.setBackgroundResource(R.drawable.mselect_qiangdan);
                chulizhong.setBackgroundResource(R.drawable.select_qiangdan);
                weichuli.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                yiwancheng.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                chulizhong.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                loadPoolData(typeid);
            }
        });
        yiwancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeid = 3;
                swipeLayout.setVisibility(View.VISIBLE);
                weichuli.setBackgroundResource(R.drawable.mselect_qiangdan);
                yiwancheng.setBackgroundResource(R.drawable.select_qiangdan);
                chulizhong.setBackgroundResource(R.drawable.mselect_qiangdan);
                weichuli.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                yiwancheng.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                chulizhong.setTextColor(getActivity().getResources().getColor(
                        R.color.black_s));
                loadPoolData(typeid);

            }
        });

        // The adapter starts on an empty list so the ListView can be bound before any data
        // arrives; change() later swaps the real list in.
        ArrayList<QiangDanInfo> listItem = new ArrayList<QiangDanInfo>();
        listAdapter = new ListAdapter(listItem);
        listView.setAdapter(listAdapter);

        // Offline, list2 is filled from the cache and shown; when nothing can be read, the content
        // placeholder is shown and the list hidden. Online, the cache is not read and typeid 1 is
        // requested.
        if (!Network.isOnline(getActivity())) {
            list2 = readCachenext2();
            if (list2 != null && list2.size() > 0) {
                listAdapter.change(list2);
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
     * Shows the progress HUD, then sends a GET to mapp/jingjias with the given typeid as a string;
     * the HUD is dismissed in onPoolLoad when the listener receives the response.
     */
    private void loadPoolData(int typeid) {

        progressHUD.setMessage("正在加载……");
        progressHUD.setSpinnerType(2);
        progressHUD.show();

        AmyRequest.from(getActivity()).get("mapp/jingjias").param("typeid", String.valueOf(typeid))
                .submit(new AmyJsonListener() {
                    @Override
                    public void onResponse(JSONObject response)
                            throws JSONException {
                        onPoolLoad(response);
                    }
                });

    }

    /**
     * Rows from the latest load or from the cache. getView indexes it with adapter positions when
     * offline, which relies on it being the same list the adapter holds.
     */
    List<QiangDanInfo> list2;

    /**
     * Dismisses the HUD and stops the swipe spinner before checking result, so both clear even
     * when result is false. A false result leaves the shown list and the cache unchanged. A
     * missing key makes getBoolean or getString throw JSONException to the caller.
     */
    public void onPoolLoad(JSONObject response) throws JSONException {
        progressHUD.dismiss();
        swipeLayout.setRefreshing(false);
        boolean result = response.getBoolean("result");

        if (result) {
            // list2 is replaced on every true result. The adapter then holds this same list
            // object, because change() keeps the reference.
            list2 = new ArrayList<QiangDanInfo>();
            JSONArray array = response.getJSONArray("data");
            // An empty data array shows the placeholder and hides the list; the empty list is
            // still saved and given to the adapter below. A non-empty array hides the placeholder
            // but does not re-show swipeLayout; only the tab buttons set it visible.
            if (array.length() <= 0) {
                content.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);

            } else {
                content.setVisibility(View.GONE);
            }
            for (int i = 0; i < array.length(); i++) {
                QiangDanInfo info = new QiangDanInfo();
                JSONObject jsonObject = array.getJSONObject(i);

                // Every field is read with getString, which throws JSONException if a row lacks
                // the key, abandoning the whole load after the HUD was already dismissed.
                id = jsonObject.getString("id");
                String img = jsonObject.getString("img");
                String kh = jsonObject.getString("kh");
                String gy_time = jsonObject.getString("gy_time");
                String money = jsonObject.getString("money");
                String g_ty = jsonObject.getString("g_ty");
                String str = jsonObject.getString("str");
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
            // Saves under the preferences file username2, the same name readCachenext2 reads, then
            // shows the list.
            savelist2(list2, "username2", 0);
            listAdapter.change(list2);
        }
    }

    /**
     * Adapter over a list of QiangDanInfo rows; change() replaces the backing list, add() appends
     * to it.
     */
    private class ListAdapter extends BaseAdapter {
        private List<QiangDanInfo> listItems;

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

            // Returns null for an empty list; otherwise a position outside the list throws from
            // List.get.
            return (listItems == null || listItems.size() == 0) ? null
                    : listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view and ViewHolder are built only when there is no view to recycle.
            // Recycled rows reuse the holder stored in their tag, so per-row data is bound below,
            // outside this branch.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.qiang_dan_item, null);
                holder.ll_item = (ViewGroup) convertView
                        .findViewById(R.id.ll_item);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
                holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
                holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
                holder.tupian = (CustomImageView) convertView
                        .findViewById(R.id.tupian);
                holder.yuyuefkehu = (Button) convertView
                        .findViewById(R.id.yuyuefkehu);
                holder.xiu = (Button) convertView.findViewById(R.id.xiu);
                if (!Network.isOnline(getActivity())) {
                    quan = list2.get(position).getQuan();
                }

                holder.xiu.setVisibility(View.VISIBLE);
                holder.xiu.setTextColor(getResources().getColor(
                        R.color.li_blue));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text, image and both click listeners are set on every call, so a recycled row never
            // keeps the previous row's item. The image URL is APP_URL followed by the row's img
            // path.
            final QiangDanInfo info = listItems.get(position);
            if (info != null) {
                holder.tv2.setText("客户:" + info.getKh());
                holder.tv4.setText(info.getGy_time());
                holder.tv6.setText(info.getMoney());
                holder.tv7.setText(info.getG_ty());
                holder.yuyuefkehu.setText(info.getStr());
                String img = MyApplication.APP_URL + info.getImg();

                MyApplication.imageLoader(getActivity(), holder.tupian, img, true,
                        false);
                if (!Network.isOnline(getActivity())) {
                    quan = list2.get(position).getQuan();
                }
                holder.xiu.setText(info.getQuan());
                Log.d("集合", MyApplication.APP_URL + img);

            }
            // Tapping the row tags it with "WWW@mapp/order_detail/" plus the item id and passes it
            // to MyApplication.onCommonClick. For example, id 57 gives WWW@mapp/order_detail/57.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setTag("WWW@mapp/order_detail/" + info.getId());
                    MyApplication.onCommonClick(getActivity(), v);
                }
            });

            // The action button passes the row's url field as the tag to the same handler.
            holder.yuyuefkehu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setTag(info.getUrl());
                    MyApplication.onCommonClick(getActivity(), v);
                }
            });
            return convertView;
        }

        /**
         * Keeps the given list itself and turns null into an empty list, so getCount never
         * dereferences null.
         */
        public void change(List<QiangDanInfo> lists) {
            listItems = lists == null ? new ArrayList<QiangDanInfo>() : lists;
            this.notifyDataSetChanged();
        }

        /**
         * Appends to the current backing list in place; after change(list2) that list is list2
         * itself.
         */
        public void add(List<QiangDanInfo> list) {
            listItems.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        Button yuyuefkehu, ban;
        CustomImageView tupian;
        Button xiu;
        TextView tv2;
        TextView tv4;
        TextView tv6;
        TextView tv7;
        ViewGroup ll_item;
    }

    /**
     * Serializes the list with Java serialization and Base64-encodes the bytes. It stores that
     * text under productBase642 and size under pagesize, in the preferences file named by name.
     * The list and each QiangDanInfo must be Serializable, otherwise writeObject throws an
     * IOException that is only printed and nothing is stored. commit writes synchronously.
     */
    private void savelist2(List<QiangDanInfo> ros, String name, int size) {
        alltasklist = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(ros);
            String productBase64 = new String(Base64.encode(baos.toByteArray()));

            SharedPreferences.Editor editor = alltasklist.edit();
            editor.putString("productBase642", productBase64);
            editor.putInt("pagesize", size);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功 ，值：" + size);

    }

    /**
     * Reads back what savelist2 stored in the username2 file. It returns null when nothing was
     * stored; otherwise it decodes the Base64 text and deserializes it. If reading the object
     * fails, the exception is printed and null is returned.
     */
    private List<QiangDanInfo> readCachenext2() {
        List<QiangDanInfo> roos = null;
        alltasklist = getActivity().getSharedPreferences("username2", Context.MODE_PRIVATE);
        String productBase64 = alltasklist.getString("productBase642", "");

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

            try {
                @SuppressWarnings("resource")
                ObjectInputStream bis = new ObjectInputStream(bais);
                try {
                    // The cast is unchecked; the element type is only as right as what savelist2
                    // wrote.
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

            return roos;

        }
    }

}
