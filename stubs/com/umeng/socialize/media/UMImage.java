package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the share SDK (not served by any registry): an image to share, from a URL, a bitmap,
 * a resource or a file. A bitmap or a file is handed on as a copy in the cache folder "share/", which the
 * app's FileProvider ("<package>.fileprovider") lets the receiving app read.
 */
public class UMImage {

	final Context context;
	public final Object source;
	public String title;

	public UMImage(Context context, String url) {
		this(context, (Object) url);
	}

	public UMImage(Context context, Bitmap bitmap) {
		this(context, (Object) bitmap);
	}

	public UMImage(Context context, int resId) {
		this(context, (Object) resId);
	}

	public UMImage(Context context, File file) {
		this(context, (Object) file);
	}

	private UMImage(Context context, Object source) {
		this.context = context;
		this.source = source;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The address another app reads the image at: the URL, the resource, or the copy of the bitmap or file. */
	public Uri toUri() throws IOException {
		if (source instanceof String) {
			return Uri.parse((String) source);
		}
		if (source instanceof Integer) {
			return Uri.parse("android.resource://" + context.getPackageName() + "/" + source);
		}
		File copy = new File(context.getCacheDir(), "share/" + (source instanceof File ? ((File) source).getName() : "image.png"));
		copy.getParentFile().mkdirs();
		try (InputStream in = source instanceof File ? new FileInputStream((File) source) : null;
				OutputStream out = new FileOutputStream(copy)) {
			if (in == null) {
				((Bitmap) source).compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		}
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", copy);
	}
}
