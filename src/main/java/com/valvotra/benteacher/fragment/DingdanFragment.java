/*
 * Hosts three order tabs in a TabSwipPager: QiangDanFragment, JinjiaFragment and GuYongFragment,
 * labelled by tags in the same order. The inflated view is cached in view, so later onCreateView
 * calls return it without building the tabs again. initView calls initData first so that
 * fragmentsList and tags exist before they are handed to the pager.
 */
package com.valvotra.benteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvotra.benteacher.R;
import com.valvotra.benteacher.custom.TabSwipPager;
import com.valvotra.benteacher.util.Helper;

import java.util.ArrayList;

public class DingdanFragment extends Fragment implements View.OnClickListener{
	RelativeLayout rl_back;
	View view;
	// 选项卡
	private TabSwipPager tabSwipPager;
	private LinearLayout llTabSwipPager;
	// activity中的按钮
	private ImageButton left_imbt, right_imbt;

	// activity中的textView
	private TextView title;

	private ArrayList<Fragment> fragmentsList;
	// 选项卡的标题

	private String[] tags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// save参数
		parseSavedInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public void parseSavedInstanceState(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		parseSavedInstanceState(savedInstanceState);
		// Only the first call inflates the view and builds the tabs, and every later call reuses
		// them.
		if(view == null){
			view = inflater.inflate(R.layout.activity_tongxunlu, container, false);
			Helper.blockTopper(view, "全部订单", true);
			initView();
		}
		return view;
	}

	private void initView() {
		initData();
		rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
		rl_back.setVisibility(View.INVISIBLE);
		
		llTabSwipPager = (LinearLayout) view
				.findViewById(R.id.llTabSwipPager);
		// 获得tabSwipPager对象
		tabSwipPager = new TabSwipPager(getActivity(), getActivity()
				.getSupportFragmentManager(), llTabSwipPager);
		// 设置数据源
		if (!tabSwipPager.setFragmentList(fragmentsList, tags))
		{
			// If TabSwipPager rejects the fragments and titles, a message is printed and the host
			// activity is closed.
			System.out.println("初始化失败");
			getActivity().finish();
		}
	}

	/**
	 * Position i of tags labels fragment i, so both must keep the same length and order.
	 */
	private void initData() 
	{  
		// 创建listFragment
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new QiangDanFragment());
		fragmentsList.add(new JinjiaFragment());
		fragmentsList.add(new GuYongFragment());
		// 创建tab名称
		tags = new String[] { "待处理", "处理中", "已完成" };
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			default :
				break;
		}
	}

}
