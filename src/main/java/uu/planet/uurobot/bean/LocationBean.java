/*
 * Holds the last location fix as plain fields written through the setters. The strings start empty
 * until the first fix is stored.
 */
package uu.planet.uurobot.bean;

import uu.planet.uurobot.BaseApplication;

/**
 * 最近一次定位结果
 */
public class LocationBean {

	String city = "", county = "", address = "", district = "";
	/**
	 * Primitive doubles are 0.0 until a fix is stored.
	 */
	double latitude, longitude;

	public LocationBean(BaseApplication application) {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
