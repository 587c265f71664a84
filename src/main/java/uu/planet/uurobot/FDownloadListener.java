/*
 * Turns each WebView download into a VIEW intent for its URL; the user agent, disposition, MIME
 * type and length are not used.
 */
package uu.planet.uurobot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import uu.planet.uurobot.util.Utility;

/**
 * 网页中的下载交给系统中能打开该链接的应用(浏览器或下载器)
 */
public class FDownloadListener implements DownloadListener {

	Activity mActivity;

	public FDownloadListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
		// browser.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			// When no app matches, startActivity throws, and a toast is shown instead of crashing.
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utility.toast(mActivity, "没有可以下载该文件的应用", Toast.LENGTH_SHORT);
		}
	}
}
