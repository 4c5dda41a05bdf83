// Stand-in for the location client of the outside library com.baidu.location (LocationClient):
// start() hands the listeners, soon after on the main thread as the service would, and then every
// scan span (of 1000 ms or more) until stop(), the address of the device's last known fix, from
// Android's LocationManager and Geocoder; with no fix, nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private int scanSpan;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		started = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					locate();
					if (scanSpan >= 1000) {
						handler.postDelayed(this, scanSpan);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private void locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : manager.getAllProviders()) {
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			if (fix != null) {
				break;
			}
		}
		if (fix == null) {
			return;
		}
		String province = null, city = null, district = null;
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(
					fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				province = address.getAdminArea();
				city = address.getLocality();
				district = address.getSubLocality();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BDLocation location = new BDLocation(province, city, district);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
