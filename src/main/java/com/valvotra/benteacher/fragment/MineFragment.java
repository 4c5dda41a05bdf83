/*
 * Builds a profile screen that shows the user's nickname, mobile number and avatar, and routes
 * taps to logout, verification and shop pages. When online, initSummary requests mself/index and
 * onSummaryResponse fills the views. It also saves mobile and nickname in the app Store, which the
 * offline path reads back instead. The status code is_rz, set only by that response, decides which
 * page or hint each tap leads to.
 */
package com.valvotra.benteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.LoginActivity;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.dialog.DialogBuilder;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.shuaxin.MyListener;
import com.valvotra.benteacher.shuaxin.PullToRefreshLayout;
import com.valvotra.benteacher.util.Helper;
import com.valvotra.benteacher.util.Hint;
import com.valvotra.benteacher.util.Network;
import com.valvotra.benteacher.util.PrefUtils;
import com.valvotra.benteacher.util.Store;
import com.valvotra.benteacher.widget.RefreshFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends RefreshFragment implements View.OnClickListener{
	ViewGroup renzhengxinxi,wodedianpu;
	TextView name,shoujihao;
	RelativeLayout rl_back;
	Button btn_tuichu;

	private View view;
	
	Store store;
	ImageView iv_touxiang;
	String is_rz;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mine,
				container, false);
		
		Helper.blockTopper(view, "我的", false);
		
		super.initRefreshSetting(view);
		parseSavedInstanceState(savedInstanceState);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		rl_back=(RelativeLayout) view.findViewById(R.id.rl_back);
		rl_back.setVisibility(View.INVISIBLE);//隐藏回退箭头
		
		btn_tuichu=(Button) view.findViewById(R.id.btn_tuichu);
		btn_tuichu.setOnClickListener(this);
		
		renzhengxinxi=(ViewGroup) view.findViewById(R.id.renzhengxinxi);
		renzhengxinxi.setOnClickListener(this);
		
		wodedianpu=(ViewGroup) view.findViewById(R.id.wodedianpu);
		wodedianpu.setOnClickListener(this);
		
		iv_touxiang=(ImageView) view.findViewById(R.id.iv_touxiang);
		
		name=(TextView) view.findViewById(R.id.name);
		shoujihao=(TextView) view.findViewById(R.id.shoujihao);

		store = Store.init(getActivity(), "app", Context.MODE_APPEND);
		
		// Online, the summary request fills the header. Offline, nickname and mobile come from
		// values saved by an earlier onSummaryResponse, the avatar is left unset and is_rz stays
		// null.
		if (Network.isOnline(getActivity())) {
			initSummary();
		}else{
			String mobile = store.getString("mobile");
			String nickname = store.getString("nickname");
			name.setText(nickname);
			shoujihao.setText(mobile);
		}
		
		return view;
	}
	

	

	@Override
	public void onClick(View v) {
		// Logout asks for confirmation first; only the positive button changes any state.
		if(v.getId()==R.id.btn_tuichu){
			
			final DialogBuilder dialog = DialogBuilder.builder(getActivity())
					.setTitle("好徒弟提示").setMessage("确定要退出登录吗?");
			dialog.setPositiveButton("确定",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Writes "2" under login and commits before leaving, so the value is persisted
					// when LoginActivity starts; FLAG_ACTIVITY_CLEAR_TOP plus finish() closes the
					// hosting activity.
					store.put("login", "2");
					store.commit();
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
					
				}
			});
			
			dialog.setNegativeButton("取消",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
			
		}else if (v.getId()==R.id.renzhengxinxi) {
			// is_rz is set only in onSummaryResponse; before the summary has loaded it is null and
			// matches none of the codes.
			if ("0".equals(is_rz)) {//还未入驻
				Intent intent=new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", MyApplication.APP_URL+"user/ruzhu");
				intent.putExtra("renzheng", "renzheng2");
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", MyApplication.APP_URL+"mself/renzheng");
				intent.putExtra("renzheng", "renzheng2");
				startActivity(intent);
			}
		}else if (v.getId()==R.id.wodedianpu) {
			// Codes 0, 1, 2 and 4 each only show a hint. Any other value, such as "3" or a null
			// is_rz, tags the view WWW@mself/shop and hands it to MyApplication.onCommonClick.
			if ("0".equals(is_rz)) {//还未入驻
				Hint.Short(getActivity(), "您还未入驻，请先去入驻");
			}else if ("1".equals(is_rz)) {//还未认证
				Hint.Short(getActivity(), "您还未认证，请先去认证");
			}else if ("2".equals(is_rz)) {//认证审核中
				Hint.Short(getActivity(), "认证处于审核中");
			}else if ("4".equals(is_rz)){//认证失败
				Hint.Short(getActivity(), "认证失败，请重新认证");
			}else{
				v.setTag("WWW@mself/shop");
				MyApplication.onCommonClick(getActivity(), v);
			}
		}else {
			// Any other clicked view goes straight to MyApplication.onCommonClick unchanged.
			MyApplication.onCommonClick(getActivity(), v);
		}
		
	}


	/**
	 * Pull refresh reloads nothing in this fragment; the summary is fetched only from
	 * onCreateView.
	 */
	@Override
	protected void onLoadRefresh() {
	}

	/**
	 * Stores a boolean flag under the given key through PrefUtils, using the hosting activity as
	 * context.
	 */
	public void saveStateToPref(String key, boolean isCheck) {
		PrefUtils.putBoolean(getActivity(), key, isCheck);
	}

	/**
	 * Sends GET mself/index and passes the JSON response to onSummaryResponse.
	 */
	void initSummary() {
		AmyRequest.from(getActivity()).get("mself/index").submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onSummaryResponse(response);
			}
		});
	}
	
	/**
	 * With result true, reads mobile, headimg, nickname and is_rz, then shows them and loads the
	 * avatar from APP_URL plus headimg. It keeps that URL as the image view's tag and saves mobile
	 * and nickname for offline display. A false result changes nothing, and a missing key throws
	 * JSONException before any view is updated.
	 */
	void onSummaryResponse(JSONObject response) throws JSONException {
		boolean result = response.getBoolean("result");
		if (result) {

			JSONObject jsonObject = response.getJSONObject("data");
			
			String mobile = jsonObject.getString("mobile");
			String headimg = jsonObject.getString("headimg");
			String nickname = jsonObject.getString("nickname");
			is_rz = jsonObject.getString("is_rz");
			
			name.setText(nickname);
			shoujihao.setText(mobile);
			iv_touxiang.setTag(MyApplication.APP_URL + headimg);
			MyApplication.imageLoader(getActivity(), iv_touxiang, MyApplication.APP_URL + headimg,true,false);

			store.put("mobile", mobile);
			store.put("nickname", nickname);
			store.commit();
			
		} 
	}

	/**
	 * Has no body; savedInstanceState is not used.
	 */
	private void parseSavedInstanceState(Bundle savedInstanceState) {
	}


	
	
}
