/*
 * Sets FLAG_TRANSLUCENT_STATUS on the window of each activity that extends it, in onCreate after
 * the superclass call.
 */
package uu.planet.uurobot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 页面基类: 内容铺到状态栏下面, 由AppBar的 top_view 让出状态栏的高度
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
