/*
 * Checks for an app update through the Baidu auto-update SDK, downloads the package and installs
 * it, then shuts the app down. CheckUpdate must run first: its callback stores the update info
 * that CanUpdate tests and StartDownload hands to the SDK. During the download, progress is
 * broadcast locally. On completion the app tries the SDK installer and falls back to a system
 * package-install activity. On failure it shows the error and exits two seconds later.
 */
package uu.planet.uurobot.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import uu.planet.uurobot.BaseApplication;

public class ThridUpdateTools {

	AppUpdateInfo mAppUpdateInfo;
	AppUpdateInfoForInstall mAppUpdateInfoForInstall=null;
	BaseApplication mApp;
	Context mContext;
	LocalBroadcastManager mLocalBroadcastManager=null;
	Handler mHandler=null;

	public ThridUpdateTools(Context context) {
		mContext = context;
		mApp = Utility.getBaseApplication(mContext);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		
		// The handler is bound to the main looper, so the delayed exit after a failure runs on the
		// UI thread whatever thread reports the failure.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void onDestory() {

	}
	
	public void CheckUpdate() {
		
		CPCheckUpdateCallback mCallback = new CPCheckUpdateCallback() {
			
			@Override
			public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
				
				// CanUpdate reports true only once this callback has stored a non-null info.
				mAppUpdateInfo = info;
				mAppUpdateInfoForInstall=infoForInstall;
				
			}
		};
		BDAutoUpdateSDK.cpUpdateCheck(mContext, mCallback,true);
	}

	public boolean CanUpdate() {
		return mAppUpdateInfo != null;
	}

	public void StartDownload() {
		// 开始下载
		BDAutoUpdateSDK.cpUpdateDownload(mContext, mAppUpdateInfo, new UpdateDownloadCallback());

	}

	class UpdateDownloadCallback implements CPUpdateDownloadCallback {

		@Override
		public void onStart() {

		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			// Each progress step goes out as a local broadcast with the percent in the "Progress"
			// extra, for receivers of this action.
			Intent mIntent = new Intent("com.alvirel.app.update");
			mIntent.putExtra("Progress", percent);

			if (mLocalBroadcastManager != null)
				mLocalBroadcastManager.sendBroadcast(mIntent);
		}

		@Override
		public void onDownloadComplete(String result) {

			if (TextUtils.isEmpty(result)) {
				// 下载结果为空

			}

			try {

				BDAutoUpdateSDK.cpUpdateInstall(mContext, result);

			} catch (Exception e) {
				
				// If the SDK install throws, the path in result is opened as a file URI with the
				// APK MIME type, so the system package installer handles it. NEW_TASK is needed
				// because mContext may not be an Activity.
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri mUri = Uri.parse("file://" + result);
				
				installIntent.setDataAndType(mUri, "application/vnd.android.package-archive");

				try {

					mContext.startActivity(installIntent);
				} catch (Exception e1) {

					e1.printStackTrace();
					Utility.toastGolbalMsg(mContext, "从第三方SDK更新失败，请从应用商店下载更新");

				}
				
				e.printStackTrace();
				
			}

			// This runs after either install attempt, whether or not it succeeded.
			if (mApp != null)
				mApp.exit();
		}

		@Override
		public void onFail(Throwable error, String content) {

			String errorMsg = "";
			if (error != null) {
				errorMsg = error.getMessage();
			}

			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "未知错误";

			Utility.toastGolbalMsg(mContext, errorMsg);

			// Removing first means repeated failures leave only one pending exit, timed from the
			// latest failure.
			mHandler.removeCallbacks(mClose);
			mHandler.postDelayed(mClose, 2000);
		}

		Runnable mClose = new Runnable() {

			@Override
			public void run() {
				if (mApp != null)
					mApp.exit();

			}
		};

		@Override
		public void onStop() {

		}

	}

}
