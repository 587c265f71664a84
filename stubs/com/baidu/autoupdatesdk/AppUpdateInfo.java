package com.baidu.autoupdatesdk;

/**
 * Stand-in for the auto-update SDK (see BDAutoUpdateSDK): an update that the service offers.
 */
public class AppUpdateInfo {

	private final int versionCode;
	private final String downloadUrl;

	public AppUpdateInfo(int versionCode, String downloadUrl) {
		this.versionCode = versionCode;
		this.downloadUrl = downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
