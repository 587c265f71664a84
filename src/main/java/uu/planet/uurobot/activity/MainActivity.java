package uu.planet.uurobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvirel.view.AppBar;

import uu.planet.uurobot.R;
import uu.planet.uurobot.WebViewFunction;
import uu.planet.uurobot.util.Utility;

/**
 * 网页主界面
 */
public class MainActivity extends BaseActivity {

	WebViewFunction mWebViewFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppBar mAppBar = (AppBar) findViewById(R.id.app_bar);
		mAppBar.setOnHeadViewClickListener(new AppBar.onHeadViewClickListener() {
			@Override
			public void onHeadViewClicked(int viewID, View view) {
				if (viewID == 0) {
					mWebViewFunction.backListener();
				}
			}
		});
		mWebViewFunction = new WebViewFunction(this, (WebView) findViewById(R.id.web_view), findViewById(R.id.block_view),
				mAppBar, findViewById(R.id.error_404), (TextView) findViewById(R.id.error_code));
		mWebViewFunction.onCreate(savedInstanceState);
		mWebViewFunction.LoadUrl(Utility.getBaseApplication(this).getBaseSystemConfig().getHomeUrl());
		Utility.getBaseApplication(this).getBaseAppFunction().StartBaiduLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebViewFunction.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebViewFunction.onResume();
	}

	@Override
	protected void onDestroy() {
		mWebViewFunction.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mWebViewFunction.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		mWebViewFunction.backListener();
	}
}
