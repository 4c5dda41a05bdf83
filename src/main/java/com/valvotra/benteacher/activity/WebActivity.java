package com.valvotra.benteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valvotra.benteacher.R;
import com.valvotra.benteacher.util.Helper;

/**
 * 网页：公共标题栏和一个WebView，打开extra "url"，页内链接仍在这里打开。
 * 返回先退网页历史；退完后，带"renzheng"启动的回到MainActivity（带同一个extra）。
 */
public class WebActivity extends Activity implements View.OnClickListener {

	WebView webView;
	String renzheng;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getLayoutInflater().inflate(R.layout.topper, root, false));
		webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		renzheng = getIntent().getStringExtra("renzheng");
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps the links inside this WebView; the page's title goes on the bar.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Helper.blockTopper(WebActivity.this, view.getTitle(), true);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * The top bar's back (rl_back).
	 */
	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (renzheng != null) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("renzheng", renzheng);
				startActivity(intent);
			}
			finish();
		}
	}
}
