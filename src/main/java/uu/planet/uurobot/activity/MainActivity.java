/*
 * Hosts the app's web page in a WebView helper and forwards the activity's lifecycle, back key and
 * activity results to it. On creation it builds the helper from the layout's views, loads the
 * configured home page, starts location, watches the system image store for new screenshots and
 * asks for missing runtime permissions. A screenshot seen by the observer is passed to the page
 * once through the helper. A location permission granted later restarts location. On destroy the
 * observer is removed before the app-wide exit routine and the helper's teardown run.
 */
package uu.planet.uurobot.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvirel.view.AppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uu.planet.uurobot.BaseAppFunction;
import uu.planet.uurobot.R;
import uu.planet.uurobot.WebViewFunction;
import uu.planet.uurobot.util.Utility;

/**
 * 网页主界面
 */
public class MainActivity extends BaseActivity {

	/**
	 * Assigned in onCreate. Every lifecycle, back and result callback below forwards to it, so
	 * none of them may run before onCreate has assigned it.
	 */
	WebViewFunction mWebViewFunction;

	/** 同一张图片插入和更新时系统会通知多次, 只交给网页一次 */
	String mLastScreenShot;

	/** 系统图库有新图片时, 截图(路径或名称含 screenshot)交给网页 */
	ContentObserver mScreenShotObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		// The handler binds callbacks to the main looper, so onChange runs on the main thread and
		// mLastScreenShot is only read and written there.
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			OnNewImage(uri);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppBar mAppBar = (AppBar) findViewById(R.id.app_bar);
		mAppBar.setOnHeadViewClickListener(new AppBar.onHeadViewClickListener() {
			@Override
			public void onHeadViewClicked(int viewID, View view) {
				// Head view 0 of the app bar goes through the same back handling as the hardware
				// back key.
				if (viewID == 0) {
					mWebViewFunction.backListener();
				}
			}
		});
		// The helper must exist before it restores saved state and before LoadUrl, since both
		// calls below go through it.
		mWebViewFunction = new WebViewFunction(this, (WebView) findViewById(R.id.web_view), findViewById(R.id.block_view),
				mAppBar, findViewById(R.id.error_404), (TextView) findViewById(R.id.error_code));
		mWebViewFunction.onCreate(savedInstanceState);
		// A HomeUrl stored in system settings wins over the default resource.
		mWebViewFunction.LoadUrl(Utility.getBaseApplication(this).getBaseSystemConfig().getHomeUrl());
		StartLocation();
		// Passing true also reports changes to single items under the images collection, which is
		// how each new image uri reaches OnNewImage.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mScreenShotObserver);
		RequestPermissions();
	}

	/** 界面销毁时 ExitMyApp 会销毁定位客户端, 所以这里重新初始化 */
	private void StartLocation() {
		BaseAppFunction tAppFunction = Utility.getBaseApplication(this).getBaseAppFunction();
		// Init comes before Start. onRequestPermissionsResult runs this again after a location
		// permission is granted.
		tAppFunction.InitBaiduLocation();
		tAppFunction.StartBaiduLocation();
	}

	private void RequestPermissions() {
		// Before Android 6.0 permissions are granted at install, so there is nothing to ask for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// From Android 13 images need the per-media permission instead of broad storage reading,
		// so the one that matches the running version is requested.
		String tImages = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		List<String> tPermissions = new ArrayList<String>();
		for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, tImages}) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				tPermissions.add(permission);
			}
		}
		// No dialog is shown when everything is already granted. Request code 1 is not checked in
		// the result callback.
		if (!tPermissions.isEmpty()) {
			requestPermissions(tPermissions.toArray(new String[0]), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both bounds are checked because the arrays can be empty when the request is cancelled.
		// The first granted location permission restarts location, and the return keeps it from
		// restarting twice when both are granted.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]))
					&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				StartLocation();
				return;
			}
		}
	}

	private void OnNewImage(Uri uri) {
		// Only the changed uri is queried. Sorting newest first and taking the first row gives the
		// latest image even when the uri names the whole collection. DATA holds the file path and
		// DISPLAY_NAME the file name.
		try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(0);
			String name = cursor.getString(1);
			// Example: a path ending in Pictures/Screenshots/Screenshot_01.png contains
			// "screenshot" after lowercasing, so it is passed on. The same path repeated by insert
			// and update notifications is dropped by the mLastScreenShot check.
			if (path != null && !path.equals(mLastScreenShot)
					&& (path + "/" + name).toLowerCase(Locale.ROOT).contains("screenshot")) {
				mLastScreenShot = path;
				mWebViewFunction.onScreenShot(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// Unregistering first means no onChange can reach a helper that is being destroyed.
		getContentResolver().unregisterContentObserver(mScreenShotObserver);
		Utility.getBaseApplication(this).ExitMyApp();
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
