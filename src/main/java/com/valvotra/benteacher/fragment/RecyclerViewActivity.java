/*
 * Fills a RecyclerView with generated strings, using a PtrClassicFrameLayout from
 * commonpulltorefresh for pull-to-refresh and load-more. The list is wrapped in
 * RecyclerAdapterWithHF. mData is the one list shared by the fragment and RecyclerAdapter: the
 * handlers change it and then notify the wrapper. A refresh refills 28 items after 2 s and resets
 * page, and load-more appends after 1 s. Callbacks posted through handler are cancelled in
 * onDestroyView.
 */
package com.valvotra.benteacher.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;
import com.valvotra.benteacher.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewActivity extends Fragment {

    /**
     * Passed by reference to RecyclerAdapter, so clearing or adding here and then notifying
     * mAdapter updates what is shown.
     */
    private List<String> mData = new ArrayList<String>();
    private RecyclerAdapter adapter;
    /**
     * The wrapper set on the RecyclerView; notifications go to it, not to the inner adapter.
     */
    private RecyclerAdapterWithHF mAdapter;
    RecyclerView mRecyclerView;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    Handler handler = new Handler();
    View view=null;
    /**
     * Counts load-more items; reset to 0 on each refresh.
     */
    int page=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
    }

    public void parseSavedInstanceState(Bundle state) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        ptrClassicFrameLayout=(PtrClassicFrameLayout) view.findViewById(R.id.test_recycler_view_frame);
        mRecyclerView=(RecyclerView)view.findViewById(R.id.test_recycler_view);
        init();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending refresh and load-more runnables so they do not touch views after the view
        // is gone; the 150 ms runnable is posted on the layout, not on this handler.
        handler.removeCallbacksAndMessages(null);
    }
    private void init() {
        adapter = new RecyclerAdapter(getActivity(), mData);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // 150 ms after setup this starts an auto-refresh, clears the list and marks the refresh
        // complete.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
                mData.clear();
                mAdapter.notifyDataSetChanged();
                ptrClassicFrameLayout.refreshComplete();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=0;
                        mData.clear();
                        for (int i = 0; i < 28; i++) {
                            mData.add("  微信支付  -" + i);
                        }
                        mAdapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.refreshComplete();
                        // Load-more is switched on again after each refresh, once the list has
                        // been refilled.
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    }
                }, 2000);
            }
        });
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler(){
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                        // Trace: after a refresh page is 0, so page becomes 10, "add 10" to "add
                        // 19" are appended, and page ends at 20; the next load-more sees 20>10 and
                        // only shows the toast. So each refresh allows one batch.
                        if(page>10){
                        	Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }else{
                        	page+=10;
                        	for(int i=0;i<10;i++){
                        		mData.add("  微信支付 - add "+page++);
                        	}
                        	
                        }
                    }
                }, 1000);

            }
        });
    }
    //viewholder
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView itemTv;
        public ChildViewHolder(View view) {
            super(view);
            itemTv = (TextView) view.findViewById(R.id.title);
        }
    }
    // 内部类
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<String> datas = null;
        public RecyclerAdapter(Context context, List<String> data) {
            inflater = LayoutInflater.from(context);
            datas = data;
        }
        @Override
        public int getItemCount() {
            return datas.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChildViewHolder holder = (ChildViewHolder) viewHolder;
            holder.itemTv.setText(datas.get(position));
			holder.itemTv.setTextColor(Color.BLACK);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout parameters from the item root are not applied
            // against the RecyclerView.
            View view = inflater.inflate(R.layout.item, null);
            return new ChildViewHolder(view);
        }
    }
}
