/*
 * File helpers that write a whole string as UTF-8 and locate the update download folder.
 */
package uu.planet.uurobot.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	public static boolean WriteStringToFile(String content, String path) {
		FileOutputStream out = null;
		try {
			// The file is opened without append, so existing content is replaced. The stream is
			// closed in finally on both success and failure, and a failure returns false.
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 下载目录 files/download, 由 FileProvider 的 update_paths 共享给安装程序 */
	public static File getDownloadDir(Context context) {
		File dir = new File(context.getFilesDir(), "download");
		// Creates the folder and its parents if they are missing.
		dir.mkdirs();
		return dir;
	}
}
