package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK (not served by any registry): one instance per application. It passes the
 * share sheet's result to the listener of the pending share (RESULT_OK is a share, anything else a cancel).
 * No sign-in service is rebuilt: getPlatformInfo answers, after onStart and on the main thread, with the profile
 * that a run or a test registered for that platform (registerProfile), with a cancel where it registered that the
 * user backs out (registerCancel), and otherwise with an error;
 * deleteOauth removes that profile.
 */
public class UMShareAPI {

	static final int REQUEST_SHARE = 0x5348;

	private static UMShareAPI instance;
	final Context app;
	UMShareConfig config = new UMShareConfig();
	final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<SHARE_MEDIA, Map<String, String>>();
	SHARE_MEDIA sharingTo;
	UMShareListener sharing;

	private UMShareAPI(Context app) {
		this.app = app;
	}

	public static synchronized UMShareAPI get(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new UMShareAPI(app);
		}
		return instance;
	}

	/** The account that sign-in on this platform answers with ("name", "iconurl", "accessToken", "uid"). */
	public void registerProfile(SHARE_MEDIA platform, Map<String, String> profile) {
		profiles.put(platform, profile);
	}

	/** The user backs out of sign-in on this platform. */
	public void registerCancel(SHARE_MEDIA platform) {
		profiles.put(platform, null);
	}

	public void setShareConfig(UMShareConfig config) {
		this.config = config;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(() -> {
			Map<String, String> profile = profiles.get(platform);
			if (profile != null) {
				listener.onComplete(platform, 2, new HashMap<String, String>(profile));
			} else if (profiles.containsKey(platform)) {
				listener.onCancel(platform, 2);
			} else {
				listener.onError(platform, 2, new IllegalStateException("no " + platform + " account registered"));
			}
		});
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		profiles.remove(platform);
		listener.onComplete(platform, 1, new HashMap<String, String>());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareListener listener = sharing;
		if (requestCode != REQUEST_SHARE || listener == null) {
			return;
		}
		sharing = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onResult(sharingTo);
		} else {
			listener.onCancel(sharingTo);
		}
	}

	/** Nothing to keep: a pending share lives only as long as its listener. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void release() {
		sharing = null;
	}
}
