package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (not served by any registry). It serves the fixes that
 * Android's own LocationManager gives (GPS provider when the option opens GPS, else the network provider),
 * with city, district and address from android.location.Geocoder, on the main thread.
 */
public class LocationClient {

	private final LocationManager manager;
	final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context.getApplicationContext());
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started) {
			stop();
			start();
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	public void start() {
		try {
			manager.requestLocationUpdates(provider(), 1000, 0, platformListener, Looper.getMainLooper());
			started = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		manager.removeUpdates(platformListener);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Serves the last fix the provider has, if any. */
	public void requestLocation() {
		try {
			Location last = manager.getLastKnownLocation(provider());
			if (last != null) {
				deliver(last);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void deliver(Location location) {
		String city = null, district = null, addrStr = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				city = address.getLocality();
				district = address.getSubLocality();
				addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), city, district, addrStr);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
