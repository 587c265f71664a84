/*
 * The Application subclass that acts as the root holder of shared app state. onCreate installs the
 * crash handler, starts push and runs FAuthUtil setup. The config beans, location bean, push
 * helper and BaseAppFunction are each created the first time their getter is called, then the same
 * instance is reused. Other classes reach them by casting the application context to this class.
 */
package uu.planet.uurobot;

import android.app.Application;
import android.content.Intent;

import com.alvirel.push.JPushUtil;
import com.alvirel.push.PushBaseUtil;

import finals.util.FLog;

import uu.planet.uurobot.activity.SplashActivity;
import uu.planet.uurobot.bean.BaseSystemConfig;
import uu.planet.uurobot.bean.BaseUserConfig;
import uu.planet.uurobot.bean.LocationBean;
import uu.planet.uurobot.util.CrashHandler;
import uu.planet.uurobot.util.FAuthUtil;

public class BaseApplication extends Application {
	
	BaseSystemConfig mBaseSystemConfig;

	PushBaseUtil mPushUtil;
	
	LocationBean mLocationBean = null;
	
	BaseUserConfig mBaseUserConfig = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		InitData();
	}

	private void InitData() {
		// The log call is a no-op while FLog.isDebug is false. The crash handler is installed
		// first so that failures in the push and auth setup that follow can reach it.
		FLog.e("----初始化App----");
		CrashHandler tCrashHandler = new CrashHandler(this);
		tCrashHandler.Init();
		getPushUtil().Init();
		FAuthUtil.Init(this);
	}

	public BaseSystemConfig getBaseSystemConfig() {
		if(mBaseSystemConfig == null){
			mBaseSystemConfig = new BaseSystemConfig(this);
		}
		return mBaseSystemConfig;
	}
	
	public PushBaseUtil getPushUtil() {
		if(mPushUtil == null){
			mPushUtil = new JPushUtil(this);
		}
		return mPushUtil;
	}

	public LocationBean getLocationBean() {
		if(mLocationBean == null) {
			mLocationBean = new LocationBean(this);
		}
		return mLocationBean;
	}

	public BaseUserConfig getBaseUserConfig() {
		if(mBaseUserConfig == null){
			mBaseUserConfig = new BaseUserConfig(this);
		}
		return mBaseUserConfig;
	}

	private BaseAppFunction mAppFunction;


	/**
	 * BaseAppFunction is built and its Init (location setup) runs only on the first
	 * getBaseAppFunction call. Later calls return the same object, even after its location client
	 * has been destroyed.
	 */
	private void InitBaseFunction() {
		if(mAppFunction == null) {
			mAppFunction = new BaseAppFunction(this);
			mAppFunction.Init();
		}
	}

	public BaseAppFunction getBaseAppFunction() {
		InitBaseFunction();
		return mAppFunction;
	}

	/**
	 * Closes the app by relaunching SplashActivity in a cleared, new task with the "Close" extra
	 * set to true, after setting its static isExit flag. Any launch exception is printed and then
	 * ignored.
	 */
	public void exit() {
		SplashActivity.isExit = true;
		Intent tIntent = new Intent(this, SplashActivity.class);
		tIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tIntent.putExtra("Close", true);
		try {
			startActivity(tIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through getBaseAppFunction, so if the function object does not exist yet it is created
	 * and its location client is started, then destroyed right away.
	 */
	public void ExitMyApp() {
		getBaseAppFunction().DestroyLocationClient();
	}

}
