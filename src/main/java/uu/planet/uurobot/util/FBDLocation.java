/*
 * Wraps one SDK location fix and passes coordinates, city, district and address straight through
 * from it, so callers do not depend on the SDK type.
 */
package uu.planet.uurobot.util;

import com.baidu.location.BDLocation;

/**
 * 定位结果, 由定位实现从SDK的结果转来
 */
public class FBDLocation {

	BDLocation mLocation;

	public FBDLocation(BDLocation location) {
		mLocation = location;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public String getCity() {
		return mLocation.getCity();
	}

	public String getDistrict() {
		return mLocation.getDistrict();
	}

	public String getAddrStr() {
		return mLocation.getAddrStr();
	}
}
