/*
 * Feeds banner images from a HomeInfo list into a pager, loading each with Glide from APP_URL plus
 * the entry's img path. Pages map back to list entries through getPosition, which wraps when
 * infinite looping is on. Tapping a banner whose dz_url contains http opens that address in
 * WebActivity.
 */
package com.valvotra.benteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.valvotra.benteacher.MyApplication;
import com.valvotra.benteacher.R;
import com.valvotra.benteacher.activity.WebActivity;
import com.valvotra.benteacher.entity.HomeInfo;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private static final String TAG = "ImagePagerAdapter";

	private Activity context;
	private boolean isInfiniteLoop;
	/**
	 * Captured once in the constructor; later changes to the list do not change the page count.
	 */
	private int size;
	private RequestManager manager;
	private List<HomeInfo> listHomeInfo = null;

	public ImagePagerAdapter(Activity context, List<HomeInfo> listHomeInfo) {
		this.context = context;
		this.isInfiniteLoop = false;
		this.listHomeInfo = listHomeInfo;
		manager = Glide.with(context);
		this.size = listHomeInfo.size();
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : size;
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With looping on, pages wrap round the list: with size 3, page 7 gives entry 1. size must
		// not be 0 then, since % 0 throws ArithmeticException.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A recycled view carries its holder as a tag keyed by R.string.banners_id, so it is
		// reused without inflating again.
		if (view == null) {
			holder = new ViewHolder();
			holder.imageView = (ImageView) LayoutInflater.from(context).inflate(
					R.layout.adapter_banners, container, false);
			holder.imageView.setTag(R.string.banners_id, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.string.banners_id);
		}

		manager.load(MyApplication.APP_URL+listHomeInfo.get(getPosition(position)).getImg()).into(holder.imageView);
		Log.i(TAG, "getView: "+listHomeInfo.get(getPosition(position)).getImg());
		// The listener is set on every bind, so a recycled view opens the link of its current
		// page, not the one it showed before.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listHomeInfo.get(getPosition(position)).getDz_url().contains("http")||listHomeInfo.get(getPosition(position)).getDz_url().equals("https")){
					Intent intent=new Intent(context, WebActivity.class);
					intent.putExtra("url",listHomeInfo.get(getPosition(position)).getDz_url());
					context.startActivity(intent);
				}
			}
		});
		return holder.imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained after construction.
		return this;
	}

	private static class ViewHolder {

		ImageView imageView;
	}
}
