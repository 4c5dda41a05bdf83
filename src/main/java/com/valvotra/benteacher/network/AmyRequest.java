/*
 * Builder for a single network call. from wraps an Activity, param adds string pairs, and get or
 * post sets the method and full URL. submit or submits then hands the builder to
 * MyApplication.request with a JSON or Bitmap listener. For GET, the parameters are encoded into
 * the URL and the parameter object is set to null; for POST, they are left in place.
 */
package com.valvotra.benteacher.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.android.volley.Request.Method;
import com.valvotra.benteacher.MyApplication;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 网络请求。简化发起操作
 * 
 * 
 */
@SuppressLint("DefaultLocale")
public class AmyRequest {
	private Activity activity;

	private String url;
	private JSONObject param = new JSONObject();
	private int method = Method.GET;

	private AmyRequest(Activity activity) {
		this.activity = activity;
	}

	public static AmyRequest from(Activity activity) {
		Log.d("AmyRequest", "8888");
		return new AmyRequest(activity);
	}

	// Accessor
	public Activity activity() {
		return activity;
	}

	public String url() {
		return url;
	}

	public int method() {
		return method;
	}

	/**
	 * Joins each pair as key=value separated by '&', encoding both in UTF-8; {a:"1 2"} gives
	 * "a=1+2". It returns "" when there are no pairs and null after a GET submit.
	 */
	public String param() {
		if (param == null) {
			return null;
		}

		String retv = "";

		Iterator<String> iter = param.keys();
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				String value = param.getString(key);

				retv += "&";
				retv += URLEncoder.encode(key, "UTF-8");
				retv += "=";
				retv += URLEncoder.encode(value, "UTF-8");
			}
		} catch (Exception e) {
		}

		// 去掉最前面的"&"
		retv = retv.substring((retv.length() <= 1) ? 0 : 1);

		return retv;
	}

	// Mutator
	public AmyRequest param(String key, String value) {
		try {
			this.param.put(key, value);
		} catch (Exception e) {
		}
		return this;
	}

	public AmyRequest get(String url) {
		this.url = url;

		String ux = this.url.toLowerCase();
		if (!ux.startsWith("https://") && !ux.startsWith("http://")) {
			this.url = MyApplication.API_URL + this.url;
		}

		this.method = Method.GET;

		return this;
	}

	public AmyRequest post(String url) {
		this.url = url;

		String ux = this.url.toLowerCase();
		if (!ux.startsWith("https://") && !ux.startsWith("http://")) {
			this.url = MyApplication.API_URL + this.url;
		}

		this.method = Method.POST;

		return this;
	}

	public void submit(AmyJsonListener listener) {
		// compose param
		if (method == Method.GET) {
			String pm = param();

			// getbanner 接口不拼接参数
			if(!url.contains("mapp/getbanner")){
				// A URL with '?' after position 0 is extended with '&', otherwise with '?'. For
				// example, base + '?mod=User&act=mineinfo' with id=5 becomes
				// '...act=mineinfo&id=5'.
				url += (url.indexOf("?") > 0) ? "&" : "?";

				url += pm;
			}

			// The parameters now live in the URL, so param() returns null from here on.
			param = null;
			Log.d("JSON", "000");
		}

		MyApplication.request(this, listener);
	}
	public void submits(AmyImageListener listener) {

		if (method == Method.GET) {
			String pm = param();
	
			// Unlike submit, no URL is exempt here; every GET gets the '?' or '&' join.
			url += (url.indexOf("?") > 0) ? "&" : "?";
	
			url += pm;
	
			param = null;
			Log.d("JSON", "0001111");
		}
		
		MyApplication.request(this, listener);
	}

}
