/*
 * Shows an image from a URL by trying three sources in turn: an in-memory LruCache, then a JPEG
 * file in the app's cacheImages directory, then an HTTP download. setImageRe checks memory, then
 * disk, and only when both miss shows the headimg placeholder and starts a SetBitmapTask on the
 * shared pool. The task downloads and decodes the image, stores it on disk and in memory under the
 * same key, and shows it if the view's tag still matches. Callers must set the view's tag to the
 * very URL string they pass, or the task skips the download.
 */
package com.valvotra.benteacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvotra.benteacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CacheImageView extends ImageView {

	private String path;
	private LruCache<String, Bitmap> cache;
	/**
	 * All view instances share one pool of three download threads.
	 */
	static Executor exec = Executors.newFixedThreadPool(3);

	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Resolves to the app's private data folder, for example
		// /data/data/<package>/cacheImages/, and mkdirs also creates any missing parent folders.
		path = Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/cacheImages/";
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();

		if (cache == null) {
			// Capacity is 5 MB counted in bitmap bytes, so a 500x500 bitmap at four bytes per
			// pixel costs 1,000,000 bytes and about five of them fit before the least recently
			// used is evicted.
			cache = new LruCache<String, Bitmap>(1024 * 1024 * 5) {

				@Override
				@SuppressLint("NewApi")
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}

			};
		}

	}

	public void setImageRe(String url) {
		String key = getKeyFromUrl(url);
		Bitmap b = getBitmapfromCache(key);
		if (b != null) {
			this.setImageBitmap(b);
		} else {
			// A file that exists but fails to decode also gives null, which falls through to a
			// fresh download.
			b = getBitmapFromDisk(key);
			if (b != null) {
				this.setImageBitmap(b);
			} else {
				Bitmap bitmap = ((BitmapDrawable) this.getResources()
						.getDrawable(R.drawable.headimg)).getBitmap();
				this.setImageBitmap(bitmap);

				SetBitmapTask task = new SetBitmapTask(key);
				task.executeOnExecutor(exec, url);
			}
		}
	}

	public Bitmap getBitmapFromDisk(String key) {
		Bitmap b = null;
		File file = new File(path + key);
		if (file.exists()) {
			b = BitmapFactory.decodeFile(path + key);
		}

		return b;
	}

	private Bitmap getBitmapfromCache(String key) {
		return cache.get(key);
	}

	private String getKeyFromUrl(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public void saveBitmapToDisk(String key, Bitmap result) {
		File file = new File(path + key);
		// An existing file is never overwritten, so the first saved copy of a key stays on disk.
		if (!file.exists()) {
			try {
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				result.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveBitmapToCache(String key, Bitmap result) {
		cache.put(key, result);
	}

	class SetBitmapTask extends AsyncTask<String, Void, Bitmap> {

		private String newsPath;
		private String key;

		public SetBitmapTask(String key) {
			this.key = key;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap result = null;
			newsPath = params[0];
			// Compares by reference, so the tag must be the same String object passed to
			// executeOnExecutor, not just an equal one.
			if (CacheImageView.this.getTag() != newsPath)
				return null;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = response.getEntity();
					InputStream stream = httpEntity.getContent();
					result = BitmapFactory.decodeStream(stream);
					stream.close();

					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// the response may not be a decodable image
					if (result != null) {
						saveBitmapToDisk(key, result);
						saveBitmapToCache(key, result);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, releasing the client's connections either way.
				client.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// If the view was given another tag while downloading, the result is dropped so it
			// doesn't overwrite the newer image.
			if (CacheImageView.this.getTag() == newsPath) {
				CacheImageView.this.setImageBitmap(result);
			}
		}
	}
}
