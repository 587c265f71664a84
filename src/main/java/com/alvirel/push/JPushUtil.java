/*
 * Binds PushBaseUtil to the JPush SDK: both methods delegate to JPushInterface with the
 * application held by the base class.
 */
package com.alvirel.push;

import cn.jpush.android.api.JPushInterface;

import uu.planet.uurobot.BaseApplication;

/**
 * 推送SDK实现
 */
public class JPushUtil extends PushBaseUtil {

	public JPushUtil(BaseApplication application) {
		super(application);
	}

	@Override
	public void Init() {
		JPushInterface.init(mApplication);
	}

	@Override
	public String getRegistrationId() {
		return JPushInterface.getRegistrationID(mApplication);
	}
}
