/*
 * Chrome client for the app's WebView. It grants geolocation prompts, hides a blocking view when
 * loading reaches 100%, and runs page file uploads. Both the single-Uri openFileChooser entry
 * points and the Uri[] onShowFileChooser path store their callback and show a reusable
 * SelectorFileDialog. Choice 1 there opens the system picker with the request code
 * FILE_CHOOSER_RESULT_CODE. The hosting activity must forward onActivityResult here so the pending
 * callback gets its Uri(s) or null.
 */
package uu.planet.uurobot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import uu.planet.uurobot.dialog.SelectorFileDialog;

public class FWebChromeClient extends WebChromeClient {

	private WebViewFunction webViewFunction;
	private View block_view;
	private Activity mActivity;

	/**
	 * Only one pending callback of each kind is held. A new chooser request replaces the earlier
	 * one.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	private ValueCallback<Uri> uploadMessage;
	private String acceptType;

	private SelectorFileDialog mSelectorFileDialog = null;

	public FWebChromeClient(Activity activty, WebViewFunction webViewFunction, View block_view) {
		mActivity = activty;
		this.webViewFunction = webViewFunction;
		this.block_view = block_view;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants geolocation to the requesting origin without retaining the decision, so the
		// prompt comes again on later requests.
		callback.invoke(origin, true, false);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only the final 100% progress hides the cover view and calls ResetIsExit; intermediate
		// values pass straight to super.
		if (newProgress == 100) {
			block_view.setVisibility(View.GONE);
			webViewFunction.ResetIsExit();
		}
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * These overloads match the pre-Lollipop chooser callbacks, which deliver a single Uri;
	 * onShowFileChooser covers the Uri[] case.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		UploadFile(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		UploadFile(uploadMsg, acceptType);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		UploadFile(uploadMsg, acceptType);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
		uploadMessageAboveL = filePathCallback;
		ShowChoseFileDialog();
		return true;
	}

	public void UploadFile(ValueCallback<Uri> uploadFile, String acceptType) {
		uploadMessage = uploadFile;
		this.acceptType = acceptType;
		ShowChoseFileDialog();
	}

	/**
	 * The dialog and its listener are created once and reused. The listener reads the callback
	 * fields when a choice is made, so it always sees the latest pending request.
	 */
	private void ShowChoseFileDialog() {
		if(mSelectorFileDialog == null) {
			mSelectorFileDialog = new SelectorFileDialog(mActivity);
			mSelectorFileDialog.setItemFileClickListener(new SelectorFileDialog.onItemSelectFileClicked() {
				@Override
				public void onItemFileSelected(int which) {
					if (which == 1) {
						OpenFileChoseDialog();
					}
					else {
						// Any choice other than 1 answers the pending callbacks with null, which
						// cancels the pick on the page. The callback fields keep their values
						// here.
						Uri mUri = null;
						Uri[] mUris = null;
						try {
							if(uploadMessage != null) {
								uploadMessage.onReceiveValue(mUri);
							}
							if(uploadMessageAboveL != null) {
								uploadMessageAboveL.onReceiveValue(mUris);
							}
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			});
		}
		mSelectorFileDialog.show();
	}

	private void OpenFileChoseDialog() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		if (TextUtils.isEmpty(acceptType)) {
			i.setType("*/*");
		}
		else {
			i.setType(acceptType);
		}

		try {
			mActivity.startActivityForResult(
					Intent.createChooser(i, "请选择文件"),
					WebViewFunction.FILE_CHOOSER_RESULT_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity,"无法打开选择文件夹，请确保安装有文件选择工具", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ignores other request codes and results that arrive when no callback is pending. A Uri[]
	 * callback takes priority; a single-Uri callback gets data.getData(), or null if the pick was
	 * cancelled, and is then cleared.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != WebViewFunction.FILE_CHOOSER_RESULT_CODE || (uploadMessage == null && uploadMessageAboveL == null)) {
			return;
		}
		Uri mUri = null;
		if (data != null && resultCode == Activity.RESULT_OK) {
			mUri = data.getData();
		}
		if (uploadMessageAboveL != null) {
			onActivityResultAboveL(requestCode, resultCode, data);
		}
		else if (uploadMessage != null) {
			uploadMessage.onReceiveValue(mUri);
			uploadMessage = null;
		}
		else {
			Toast.makeText(mActivity,"无法获取文件", Toast.LENGTH_LONG).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != WebViewFunction.FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
			return;
		}
		Uri[] mUris = null;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multi-select results come back as ClipData. For example, 3 picked files give a Uri
			// array of length 3. Otherwise one Uri is parsed from the data string, and a cancel or
			// empty result passes null.
			if (clipData != null) {
				mUris = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					mUris[i] = item.getUri();
				}
			}
			else {
				if (!TextUtils.isEmpty(dataString)) {
					mUris = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		if (uploadMessageAboveL != null) {
			uploadMessageAboveL.onReceiveValue(mUris);
		}
		else {
			Toast.makeText(mActivity,"无法获取文件", Toast.LENGTH_LONG).show();
		}
		// Clearing the field means a late or repeated result for the same request returns early at
		// the guard above.
		uploadMessageAboveL = null;
	}
}
