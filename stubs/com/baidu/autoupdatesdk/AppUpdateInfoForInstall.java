package com.baidu.autoupdatesdk;

/**
 * Stand-in for the Baidu auto-update SDK (see BDAutoUpdateSDK): an offered update whose package is already downloaded.
 */
public class AppUpdateInfoForInstall {

	private final String installPath;

	public AppUpdateInfoForInstall(String installPath) {
		this.installPath = installPath;
	}

	public String getInstallPath() {
		return installPath;
	}
}
