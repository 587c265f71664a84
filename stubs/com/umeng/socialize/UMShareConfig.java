package com.umeng.socialize;

/**
 * Stand-in for the share SDK (not served by any registry): sign-in options.
 */
public class UMShareConfig {

	boolean needAuthOnGetUserInfo;

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
		return this;
	}
}
