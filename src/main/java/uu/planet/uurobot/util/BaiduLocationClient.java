/*
 * Implements the location client on the Baidu location SDK. Each listener of the app's own type is
 * wrapped in an SDK listener that turns every BDLocation into an FBDLocation. The map keeps each
 * pair so the wrapper can be found again when unregistering. The option object is kept and applied
 * again whenever GPS use changes.
 */
package uu.planet.uurobot.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位实现
 */
public class BaiduLocationClient extends FLocationClient {

	LocationClient mLocationClient;
	LocationClientOption mOption = new LocationClientOption();
	/**
	 * Keyed by the app's listener, so at most one wrapper per listener is registered.
	 */
	Map<FBDLocationListener, BDLocationListener> mListeners = new HashMap<FBDLocationListener, BDLocationListener>();

	public BaiduLocationClient(Context context) {
		super(context);
		mLocationClient = new LocationClient(context);
	}

	@Override
	public void destroy() {
		// Location is stopped before the wrappers are removed, and the map is emptied so a later
		// register starts clean.
		stop();
		for (BDLocationListener listener : mListeners.values()) {
			mLocationClient.unRegisterLocationListener(listener);
		}
		mListeners.clear();
	}

	@Override
	public void registerLocationListener(final FBDLocationListener listener) {
		BDLocationListener mListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				listener.onReceiveLocation(new FBDLocation(location));
			}
		};
		// Removes any wrapper left by an earlier call with the same listener, so registering twice
		// does not deliver each fix twice.
		unRegisterLocationListener(listener);
		mListeners.put(listener, mListener);
		mLocationClient.registerLocationListener(mListener);
	}

	@Override
	public void unRegisterLocationListener(FBDLocationListener listener) {
		BDLocationListener mListener = mListeners.remove(listener);
		if (mListener != null) {
			mLocationClient.unRegisterLocationListener(mListener);
		}
	}

	@Override
	public void InitLocationConfig(boolean openGps) {
		// The same option object is changed and set again, so other settings already on it are
		// kept.
		mOption.setOpenGps(openGps);
		mLocationClient.setLocOption(mOption);
	}

	@Override
	public void requestLocation() {
		mLocationClient.requestLocation();
	}

	@Override
	public void stop() {
		mLocationClient.stop();
	}

	@Override
	public void start() {
		mLocationClient.start();
	}

	@Override
	public boolean isStarted() {
		return mLocationClient.isStarted();
	}

	@Override
	public void OpenGPS() {
		InitLocationConfig(true);
	}

	@Override
	public void CloseGPS() {
		InitLocationConfig(false);
	}
}
