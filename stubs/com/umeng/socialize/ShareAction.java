package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;

/**
 * Stand-in for the share SDK (not served by any registry): collects what to share and where, and hands it
 * to Android's share sheet (ACTION_SEND in a chooser titled with the platform's name): a web link as text
 * (description, then the link) with its thumbnail, a web image as its link, any other image as a stream. The
 * listener hears onStart, then onError when the content cannot be handed on, or the share sheet's result through
 * UMShareAPI.onActivityResult.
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
		}
		UMImage image = media instanceof UMWeb ? ((UMWeb) media).thumb : (UMImage) media;
		Intent send = new Intent(Intent.ACTION_SEND);
		try {
			Uri uri = image.toUri();
			if (media instanceof UMWeb) {
				UMWeb web = (UMWeb) media;
				send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, web.title)
						.putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url);
			} else if (uri.toString().startsWith("http")) {
				send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, image.title).putExtra(Intent.EXTRA_TEXT, uri.toString());
			} else {
				send.setType("image/*").putExtra(Intent.EXTRA_SUBJECT, image.title).putExtra(Intent.EXTRA_STREAM, uri);
			}
			send.setClipData(ClipData.newRawUri(null, uri));
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivityForResult(Intent.createChooser(send, platform.title), UMShareAPI.REQUEST_SHARE);
			UMShareAPI api = UMShareAPI.get(activity);
			api.sharingTo = platform;
			api.sharing = listener;
		} catch (IOException | ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
		}
	}
}
