package com.alvirel.code;

import android.content.Context;
import android.util.Base64;

/**
 * 请求头 "Base64" 的编码
 */
public class FinalsCode {

	/**
	 * @param ctype 客户端类型, 各类型编码相同
	 * @return 单行Base64
	 */
	public String base64Code(Context context, byte[] data, int ctype) {
		// NO_WRAP emits no line breaks, so the value fits one header line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
