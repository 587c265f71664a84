package com.baidu.autoupdatesdk;

/**
 * Stand-in for the auto-update SDK (see BDAutoUpdateSDK): download progress, on the main thread.
 */
public interface CPUpdateDownloadCallback {
	void onStart();

	void onPercent(int percent, long rcvLen, long fileSize);

	void onDownloadComplete(String apkPath);

	void onFail(Throwable error, String content);

	void onStop();
}
