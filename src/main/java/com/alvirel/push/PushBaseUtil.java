/*
 * Base for push SDK wrappers: keeps the application that subclasses pass to their SDK calls.
 */
package com.alvirel.push;

import uu.planet.uurobot.BaseApplication;

/**
 * 推送: 由具体的推送SDK实现
 */
public abstract class PushBaseUtil {

	protected BaseApplication mApplication;

	public PushBaseUtil(BaseApplication application) {
		mApplication = application;
	}

	public abstract void Init();

	/** 推送注册ID, 未注册时为空字符串 */
	public abstract String getRegistrationId();
}
