package com.valvotra.benteacher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.dialog.DialogBuilder;
import com.valvotra.benteacher.net.CacheUtil;
import com.valvotra.benteacher.network.AmyImageListener;
import com.valvotra.benteacher.network.AmyJsonListener;
import com.valvotra.benteacher.network.AmyJsonRequest;
import com.valvotra.benteacher.network.AmyRequest;
import com.valvotra.benteacher.util.Store;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用：服务器地址、网络请求队列、登录用户和公共的点击处理
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/**
	 * Base addresses ending in "/", from the string resources api_url and app_url. API_URL is for
	 * JSON requests, APP_URL for web pages and images.
	 */
	public static String API_URL;
	public static String APP_URL;

	private static MyApplication app;
	private static RequestQueue queue;

	static {
		// Views Glide loads into may carry a tag of their own (MineFragment tags the avatar with
		// its URL), so Glide keeps its request under this id. Set once per class loader.
		ViewTarget.setTagId(R.id.glide_tag);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		API_URL = getString(R.string.api_url);
		APP_URL = getString(R.string.app_url);
		queue = Volley.newRequestQueue(this);
	}

	public static RequestQueue getHttpQueue() {
		return queue;
	}

	/**
	 * Sends the request (GET parameters are already on its url; POST sends them as the body) with
	 * the user's headers. A JSONException thrown by the listener is logged.
	 */
	public static void request(AmyRequest request, final AmyJsonListener listener) {
		final String url = request.url();
		queue.add(new AmyJsonRequest(request.method(), url,
				request.method() == Method.POST ? request.param() : null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							listener.onResponse(response);
						} catch (JSONException e) {
							Log.e(TAG, url, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, url, error);
					}
				}, headers(null)));
	}

	public static void request(AmyRequest request, final AmyImageListener listener) {
		final String url = request.url();
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bm) {
				listener.onResponse(bm);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, url, error);
			}
		}));
	}

	/**
	 * The given map (a new one for null) with the saved user's userid and secret, by which the
	 * server knows the user. Before login there is none to add.
	 */
	public static Map<String, String> headers(Map<String, String> headers) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		Store store = store("app");
		for (String key : new String[] { "userid", "secret" }) {
			String value = store.getString(key);
			if (value != null) {
				headers.put(key, value);
			}
		}
		return headers;
	}

	public static void setUser(String userid, String mobile, String secret) {
		Store store = store("app");
		store.put("userid", userid);
		store.put("mobile", mobile);
		store.put("secret", secret);
		store.commit();
	}

	public static Store store(String name) {
		return Store.init(app, name, Context.MODE_APPEND);
	}

	/**
	 * Against double taps: the view takes no clicks for a second.
	 */
	public static void disableView(View v) {
		disableView(v, 1000);
	}

	public static void disableView(final View v, long ms) {
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, ms);
	}

	/**
	 * Glide loads url into view, headimg while it loads. skipMemoryCache keeps it out of the
	 * memory cache; diskCache keeps it on disk.
	 */
	public static void imageLoader(Context context, ImageView view, String url,
			boolean skipMemoryCache, boolean diskCache) {
		Glide.with(context).load(url).placeholder(R.drawable.headimg)
				.skipMemoryCache(skipMemoryCache)
				.diskCacheStrategy(diskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
				.into(view);
	}

	/**
	 * A tag "WWW@path" opens APP_URL + path in WebActivity, a tag starting with "http" opens
	 * itself; the top bar's back (rl_back) finishes the activity.
	 */
	public static void onCommonClick(Activity activity, View v) {
		Object tag = v.getTag();
		if (v.getId() == R.id.rl_back) {
			activity.finish();
		} else if (tag instanceof String && ((String) tag).startsWith("WWW@")) {
			openWeb(activity, APP_URL + ((String) tag).substring(4));
		} else if (tag instanceof String && ((String) tag).startsWith("http")) {
			openWeb(activity, (String) tag);
		}
	}

	private static void openWeb(Activity activity, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * Asks the server for the newest version; when its version_code is above the app's own, a
	 * dialog offers it and its confirm opens the download address.
	 */
	public static void checkUpdate(final Activity activity) {
		AmyRequest.from(activity).get("mapp/version").submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				if (!response.getBoolean("result")) {
					return;
				}
				JSONObject data = response.getJSONObject("data");
				int versionCode;
				try {
					versionCode = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "checkUpdate", e);
					return;
				}
				if (data.getInt("version_code") > versionCode) {
					final DialogBuilder dialog = DialogBuilder.builder(activity)
							.setTitle("发现新版本").setMessage("最新版本：" + data.getString("version_name"));
					dialog.setPositiveButton("更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(CacheUtil.download_apk_url)));
						}
					});
					dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
	}
}
