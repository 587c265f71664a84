/*
 * Callback through which a location client hands each FBDLocation result to its listener.
 */
package uu.planet.uurobot.util;

/**
 * 
 * 定位监听,实现这个接口以接收定位结果
 * 
 */

public interface FBDLocationListener {
	public void onReceiveLocation(FBDLocation location);
}
