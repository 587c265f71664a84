package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): an image to share, from a URL, a bitmap,
 * a resource or a file.
 */
public class UMImage {

	public final Object source;
	public String title;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		source = bitmap;
	}

	public UMImage(Context context, int resId) {
		source = resId;
	}

	public UMImage(Context context, File file) {
		source = file;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
