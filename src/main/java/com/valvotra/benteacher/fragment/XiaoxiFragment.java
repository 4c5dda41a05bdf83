/*
 * Shows a fixed layout whose top bar Helper.blockTopper titles "消息中心", with the back control
 * hidden. onClick forwards any view it receives to MyApplication.onCommonClick. The saved-state
 * hooks are empty, so nothing is saved or restored.
 */
package com.valvotra.benteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.util.Helper;

public class XiaoxiFragment extends Fragment implements View.OnClickListener {
	RelativeLayout rl_back;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parseSavedInstanceState(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_xiaoxi, container, false);
		Helper.blockTopper(view, "消息中心");
		rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
		// INVISIBLE rather than GONE keeps the back control's space in the top bar.
		rl_back.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		MyApplication.onCommonClick(getActivity(), v);
	}
}
