/*
 * Holds app-wide helpers for one application instance. It creates the FinalsCode object and debug
 * config lazily, and it owns a single location client. Location fixes arrive through the anonymous
 * listener, which filters them and copies them into the application's shared LocationBean. Init
 * must run before the location methods do anything, because each one returns silently while
 * mLocationClient is null, and DestroyLocationClient puts it back to that state.
 */
package uu.planet.uurobot;

import android.text.TextUtils;

import com.alvirel.code.FinalsCode;

import uu.planet.uurobot.bean.LocationBean;
import uu.planet.uurobot.util.BaiduLocationClient;
import uu.planet.uurobot.util.DebugConfig;
import uu.planet.uurobot.util.FBDLocation;
import uu.planet.uurobot.util.FBDLocationListener;
import uu.planet.uurobot.util.FLocationClient;

public class BaseAppFunction {
	
	BaseApplication mApplication;
	
	DebugConfig mDebugConfig;
	
	FinalsCode mFinalsCode;
	
	public FLocationClient mLocationClient = null;
	
	public BaseAppFunction(BaseApplication application) {
		mApplication = application;
	}

	public void Init() {
		InitBaiduLocation();
	}

	public FinalsCode getFinalsCode() {
		if(mFinalsCode == null) {
			mFinalsCode = new FinalsCode();
		}
		return mFinalsCode;
	}

	public void clearUsreInfo(){

	}



	
	public FLocationClient getLocationClient() {
		return mLocationClient;
	}

	public boolean IsInitLocationClient() {
		return mLocationClient != null;
	}

	/**
	 * The client is built and configured only once, and the GPS choice comes from the system
	 * config, where the value 1 means on. The listener is registered on every call, including
	 * calls made after the client already exists.
	 */
	public void InitBaiduLocation() {
		if(mLocationClient == null) {
			mLocationClient = new BaiduLocationClient(mApplication);
			boolean isOpenGPS = mApplication.getBaseSystemConfig().getOpenGPS() == 1;
			mLocationClient.InitLocationConfig(isOpenGPS);
		}
		mLocationClient.registerLocationListener(myListener);
	}

	public void StartBaiduLocation() {
		if(mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * Restarts the client before asking for a fix: stop, wait 300 ms on the calling thread, start,
	 * then request. Don't call this from the UI thread if the pause matters.
	 */
	public void RequestPostion() {
		if(mLocationClient != null) {
			mLocationClient.stop();
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	public void RequestLocation() {
		if(mLocationClient != null) {
			mLocationClient.requestLocation();
		}
	}

	public void OpenGPS() {
		if(mLocationClient != null) {
			mLocationClient.OpenGPS();
		}
	}

	public void CloseGPS() {
		if(mLocationClient != null) {
			mLocationClient.CloseGPS();
		}
	}

	/**
	 * The listener is unregistered before destroy, and the field is then nulled, so
	 * IsInitLocationClient returns false. The start and request methods become no-ops until
	 * InitBaiduLocation runs again.
	 */
	public void DestroyLocationClient() {
		if(mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
		}
		if(mLocationClient != null)
			mLocationClient.destroy();
		mLocationClient = null;
	}

	public DebugConfig getDebugConfig() {
		if(mDebugConfig == null){
			mDebugConfig = new DebugConfig(mApplication);
			mDebugConfig.Init();
		}
		return mDebugConfig;
	}

	/**
	 * Runs once per location fix and overwrites the shared LocationBean field by field; no earlier
	 * values are kept.
	 */
	FBDLocationListener myListener = new FBDLocationListener() {
		public void onReceiveLocation(FBDLocation location) {
			// Treats a zero or Double.MIN_VALUE coordinate as no fix. For example, latitude 0 with
			// longitude 113.5 is dropped, and the bean keeps its previous values.
			if (location == null
					|| location.getLatitude() == 0
					|| location.getLongitude() == 0
					|| location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE) {
				return;
			}
			double tLatitude = location.getLatitude();
			double tLongitude = location.getLongitude();
			String tCity = location.getCity();
			if (TextUtils.isEmpty(tCity)) {
				tCity = "";
			}
			String tCounty = location.getDistrict();
			if (!TextUtils.isEmpty(tCounty)) {
				// When the district is exactly this literal, it also becomes the city. Any other
				// district leaves the city as reported, or "" if the city was empty.
				if ("济源市".equals(tCounty)) {
					tCity = "济源市";
				}
			}
			String tAddr = location.getAddrStr();
			if (TextUtils.isEmpty(tAddr)) {
				tAddr = "";
			}
			else {
				// Only a leading "中国" is removed, and only its first occurrence. An empty or null
				// address is stored as "".
				if (tAddr.startsWith("中国")) {
					tAddr = tAddr.replaceFirst("中国", "");
				}
			}
			LocationBean tLocationBean = mApplication.getLocationBean();
			tLocationBean.setCity(tCity);
			tLocationBean.setCounty(tCounty);
			tLocationBean.setAddress(tAddr);
			tLocationBean.setLatitude(tLatitude);
			tLocationBean.setLongitude(tLongitude);
			tLocationBean.setDistrict(location.getDistrict());
		}
	};
}
