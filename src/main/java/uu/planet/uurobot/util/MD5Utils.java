/*
 * Hashes a string's UTF-8 bytes with MD5.
 */
package uu.planet.uurobot.util;

import java.security.MessageDigest;

public class MD5Utils {

	/** 小写十六进制MD5, 出错时为空字符串 */
	public static String string2MD5(String inStr) {
		StringBuilder hex = new StringBuilder();
		try {
			// String.valueOf turns null into the text "null", so null input hashes that word
			// instead of throwing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(inStr).getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking with 0xff keeps each byte non-negative, so it prints as exactly two hex
				// digits and 16 bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return hex.toString();
	}
}
