/*
 * Abstract location client that keeps a Context for its subclasses and declares the steps they
 * implement: configuring, registering listeners, starting, requesting, stopping and destroying,
 * plus GPS toggles. Results are delivered through FBDLocationListener.
 */
package uu.planet.uurobot.util;

import android.content.Context;

/**
 * 定位工具类 由具体的定位实现继承
 * 
 */
public abstract class FLocationClient {

	/**
	 * Set once by the constructor for subclasses to use.
	 */
	protected Context context;

	public FLocationClient(Context context) {
		super();
		this.context = context;
	}

	public abstract void destroy();

	/**
	 * 注册监听事件
	 * 
	 * @param listener
	 */
	public abstract void registerLocationListener(FBDLocationListener listener);

	/**
	 * 解绑
	 * 
	 * @param listener
	 */
	public abstract void unRegisterLocationListener(FBDLocationListener listener);

	public abstract void InitLocationConfig(boolean openGps);

	/**
	 * 请求定位
	 * 
	 */
	public abstract void requestLocation();

	public abstract void stop();

	public abstract void start();

	public abstract boolean isStarted();

	public abstract void OpenGPS();

	public abstract void CloseGPS();
}
