/*
 * Turns on remote debugging for all WebViews in the process, but only when the installed package
 * has the debuggable flag. Init must be called for this to take effect.
 */
package uu.planet.uurobot.util;

import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import uu.planet.uurobot.BaseApplication;

/**
 * 调试设置: 可调试的安装包打开网页远程调试
 */
public class DebugConfig {

	BaseApplication mApplication;

	public DebugConfig(BaseApplication application) {
		mApplication = application;
	}

	public void Init() {
		if ((mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
