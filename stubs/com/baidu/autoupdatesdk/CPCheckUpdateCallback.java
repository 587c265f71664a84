package com.baidu.autoupdatesdk;

/**
 * Stand-in for the Baidu auto-update SDK (see BDAutoUpdateSDK): answer of an update check.
 */
public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
