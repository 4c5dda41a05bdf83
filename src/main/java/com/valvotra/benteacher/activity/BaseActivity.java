/*
 * Gives fragment-capable activities empty initView, initData and initListener hooks and a click
 * handler that does nothing, all for subclasses to override.
 */
package com.valvotra.benteacher.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    public BaseActivity getActivity() {
        return null;
    }

    public void initData() {
    }

    public void initListener() {
    }

    public void initView() {
    }

    @Override
    public void onClick(View v) {

    }

}
