/*
 * Shows one message with one button, configured by the DialogType extra. For type 2 it blocks
 * dismissal, shows the server's update note and follows download progress through a local
 * broadcast. Its button then starts either the third-party update tool, when the server config
 * selects it, or an in-app APK download that opens the installer on success. For other types the
 * button just closes the dialog.
 */
package uu.planet.uurobot.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.R;
import uu.planet.uurobot.net.BaseNetConnection;
import uu.planet.uurobot.net.NetConnectionDownloadApp;
import uu.planet.uurobot.net.NetConnectionThread;
import uu.planet.uurobot.util.FileUtils;
import uu.planet.uurobot.util.ThridUpdateTools;
import uu.planet.uurobot.util.Utility;

/**
 * 服务器消息对话框: DialogType 0-账号在别处登录 1-服务器消息 2-强制更新
 */
public class CommonDialogActivity extends Activity {

	int mDialogType;
	BaseApplication mApp;
	ProgressBar mProgressBar;
	Button mOkButton;
	LocalBroadcastManager mLocalBroadcastManager;
	ThridUpdateTools mThridUpdateTools;

	/**
	 * A broadcast without the Progress extra resets the bar to 0. The receiver is registered only
	 * for type 2.
	 */
	BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mProgressBar.setProgress(intent.getIntExtra("Progress", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_dialog);
		mApp = Utility.getBaseApplication(this);
		// An absent DialogType is treated as 1, the plain server message.
		mDialogType = getIntent().getIntExtra("DialogType", 1);
		String message = getIntent().getStringExtra("Message");
		mProgressBar = (ProgressBar) findViewById(R.id.dialog_progress);
		mOkButton = (Button) findViewById(R.id.dialog_ok);
		// For type 2, touching outside is disabled, and the configured update note replaces the
		// intent's message, with a default text when the note is empty.
		if (mDialogType == 2) {
			setFinishOnTouchOutside(false);
			message = mApp.getBaseSystemConfig().getUpdateNote();
			if (TextUtils.isEmpty(message)) {
				message = "发现新版本，请更新后使用";
			}
			mOkButton.setText("立即更新");
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			// The receiver listens on this action among the app's local broadcasts; onDestroy
			// unregisters it.
			mLocalBroadcastManager.registerReceiver(mProgressReceiver, new IntentFilter("com.alvirel.app.update"));
			// When IsUpdateFromThird is 1, the tool starts checking here, before any tap, and
			// StartUpdate then uses it instead of the built-in download.
			if (mApp.getBaseSystemConfig().getIsUpdateFromThird() == 1) {
				mThridUpdateTools = new ThridUpdateTools(this);
				mThridUpdateTools.CheckUpdate();
			}
		} else {
			// Only type 0 gets a default text; for type 1, an absent message leaves the text view
			// empty.
			if (mDialogType == 0 && TextUtils.isEmpty(message)) {
				message = "您的账号已在其他设备登录";
			}
			mOkButton.setText("确定");
		}
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialogType == 2) {
					StartUpdate();
				} else {
					finish();
				}
			}
		});
	}

	private void StartUpdate() {
		// Until the third-party check reports that it can update, a tap only shows a wait toast,
		// and the button stays enabled for another try.
		if (mThridUpdateTools != null) {
			if (mThridUpdateTools.CanUpdate()) {
				mOkButton.setEnabled(false);
				mProgressBar.setVisibility(View.VISIBLE);
				mThridUpdateTools.StartDownload();
			} else {
				Utility.toast(this, "正在检查更新，请稍候", Toast.LENGTH_SHORT);
			}
			return;
		}
		// The button is disabled during the download so it can't start twice. Failure and cancel
		// re-enable it; success opens the installer on apk.apk in the download directory.
		mOkButton.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);
		new NetConnectionDownloadApp(this, new NetConnectionThread.FRequestCallBack() {
			@Override
			public void onSuccess(Object t, BaseNetConnection.ResponseCode code) {
				InstallApk(new File(FileUtils.getDownloadDir(CommonDialogActivity.this), "apk.apk"));
			}

			@Override
			public void onFailure(Object t, BaseNetConnection.ResponseCode code) {
				Utility.toast(CommonDialogActivity.this, code.getMessage(), Toast.LENGTH_SHORT);
				mOkButton.setEnabled(true);
			}

			@Override
			public void onCanceled(Object t) {
				mOkButton.setEnabled(true);
			}
		}).PostData();
	}

	private void InstallApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK is shared through a FileProvider whose authority is the package name plus
		// ".fileprovider", and the installer is granted read access to it.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utility.toast(this, "安装失败，请从应用商店下载更新", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onBackPressed() {
		// 强制更新不能跳过: 返回即退出App
		if (mDialogType == 2) {
			mApp.exit();
		} else {
			// Other types use the normal back handling, which finishes the dialog.
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null) {
			// The manager exists only for type 2, so this check matches the registration and keeps
			// the receiver from outliving the activity.
			mLocalBroadcastManager.unregisterReceiver(mProgressReceiver);
		}
		super.onDestroy();
	}
}
