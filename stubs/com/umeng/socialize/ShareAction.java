package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): collects what to share and where.
 * No platform app is connected here, so share() reports an error to the listener.
 */
public class ShareAction {

	final Activity activity;
	SHARE_MEDIA platform;
	UMShareListener listener;
	Object media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		media = web;
		return this;
	}

	public void share() {
		if (listener != null) {
			listener.onStart(platform);
			listener.onError(platform, new UnsupportedOperationException("no " + platform + " app connected"));
		}
	}
}
