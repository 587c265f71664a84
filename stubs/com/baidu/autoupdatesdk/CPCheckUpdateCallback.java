package com.baidu.autoupdatesdk;

/**
 * Stand-in for the auto-update SDK (see BDAutoUpdateSDK): answer of an update check.
 */
public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
