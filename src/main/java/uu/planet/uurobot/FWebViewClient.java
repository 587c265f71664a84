/*
 * WebView client that keeps http, https and javascript URLs inside the given WebView and hands any
 * other scheme to an outside app. Load errors stop the view and show the supplied error view with
 * the error description. The activity, WebView and error views are fixed at construction.
 */
package uu.planet.uurobot;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import uu.planet.uurobot.activity.BaseActivity;

public class FWebViewClient extends WebViewClient {

	BaseActivity baseActivity;
	BaseApplication mApp;
	WebView webView;
	View error_404;
	TextView error_code;

	public FWebViewClient(BaseActivity baseActivity, WebView webView,
                          View error_404, TextView error_code) {
		this.baseActivity = baseActivity;
		mApp = (BaseApplication) this.baseActivity.getApplicationContext();
		this.webView = webView;
		this.error_404 = error_404;
		this.error_code = error_code;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String sUrl = request.getUrl().toString();
		ProcessUrl(view, sUrl);
		// Both overrides return true, so the WebView never loads the link on its own. ProcessUrl
		// decides, and it calls loadUrl itself for web schemes.
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ProcessUrl(view, url);
		return true;
	}

	private void ProcessUrl(WebView view, String url) {
		String tmpUrl = "";
		if (!TextUtils.isEmpty(url)) {
			tmpUrl = url.toLowerCase();
		}
		if (tmpUrl.startsWith("http:") || tmpUrl.startsWith("https:") || tmpUrl.startsWith("javascript:")) {
			view.loadUrl(url);
		}
		else {
			Uri uri = Uri.parse(url);
			Intent tIntent = new Intent(Intent.ACTION_VIEW, uri);
			tIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and selector leaves only scheme-based resolution to BROWSABLE
			// activities. If nothing can handle the intent, the exception is printed and the link
			// is dropped.
			tIntent.setComponent(null);
			tIntent.setSelector(null);
			try {
				baseActivity.startActivity(tIntent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Defers to the default handling, which cancels the load on any SSL error.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Stops the WebView given at construction, not the view argument, and then shows the error
		// view with the description in the error text.
		if (webView != null) {
			webView.stopLoading();
		}
		if (error_404 != null) {
			error_404.setVisibility(View.VISIBLE);
		}
		if (error_code != null) {
			error_code.setText("错误信息(" + description + ")");
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
