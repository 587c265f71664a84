package com.baidu.location;

/**
 * Stand-in for the location SDK's options (see LocationClient): only whether GPS is used.
 */
public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
