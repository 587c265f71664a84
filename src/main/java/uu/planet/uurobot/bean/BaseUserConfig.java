/*
 * Reads the signed-in user's phone, ids and token from the private preferences file
 * BaseUserConfig. Every getter returns an empty string for a key that was never written, so
 * callers test for emptiness rather than null.
 */
package uu.planet.uurobot.bean;

import android.content.Context;
import android.content.SharedPreferences;

import uu.planet.uurobot.BaseApplication;

/**
 * 当前用户: 未登录时各项为空字符串
 */
public class BaseUserConfig {

	SharedPreferences mPreferences;

	public BaseUserConfig(BaseApplication application) {
		mPreferences = application.getSharedPreferences("BaseUserConfig", Context.MODE_PRIVATE);
	}

	public String getUserPhone() {
		return mPreferences.getString("UserPhone", "");
	}

	public String getUserGuid() {
		return mPreferences.getString("UserGuid", "");
	}

	public String getToken() {
		return mPreferences.getString("Token", "");
	}

	public String getUUserId() {
		return mPreferences.getString("UUserId", "");
	}
}
