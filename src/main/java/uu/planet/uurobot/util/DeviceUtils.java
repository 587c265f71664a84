/*
 * Collects device and package facts as plain values: maker and model from Build, screen size from
 * display metrics, the version name, network state, JVM proxy settings and a hash of the signing
 * certificate. Lookups that fail print the trace and return an empty string.
 */
package uu.planet.uurobot.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtils {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * @return [0]屏幕宽 [1]屏幕高, 像素
	 */
	public static int[] getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	/** 版本名, 取不到时为空字符串 */
	public static String getVersion(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version == null ? "" : version;
	}

	public static boolean isHasNetWork(Context context) {
		return Utility.isNetworkConnected(context);
	}

	/** 正在使用的代理 "主机:端口", 没有代理时为空字符串 */
	public static String getProxy(Context context) {
		String host = System.getProperty("http.proxyHost");
		if (TextUtils.isEmpty(host)) {
			return "";
		}
		// A host with no port property gives "host:" with nothing after the colon.
		return host + ":" + System.getProperty("http.proxyPort", "");
	}

	/** 安装包签名的MD5, 取不到时为空字符串 */
	public static String getSinHash(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is hashed. Its character form goes through MD5Utils, which
			// gives 32 lowercase hex characters.
			if (signatures != null && signatures.length > 0) {
				return MD5Utils.string2MD5(signatures[0].toCharsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
