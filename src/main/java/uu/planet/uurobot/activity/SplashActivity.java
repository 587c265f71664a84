/*
 * Opens the main page, starts an update check and closes itself. When the static exit flag is set,
 * or the intent carries Close=true, it only clears the flag and finishes.
 */
package uu.planet.uurobot.activity;

import android.content.Intent;
import android.os.Bundle;

import uu.planet.uurobot.net.NetConnectionCheckUpdate;

/**
 * 启动页: 打开网页主界面并检查更新; 由 BaseApplication.exit() 带 "Close" 启动时关闭整个App
 */
public class SplashActivity extends BaseActivity {

	public static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isExit || getIntent().getBooleanExtra("Close", false)) {
			// The flag is cleared so the next launch is not closed as well.
			isExit = false;
			finish();
			return;
		}
		startActivity(new Intent(this, MainActivity.class));
		new NetConnectionCheckUpdate(this, null).PostData();
		finish();
	}
}
