/*
 * Reads app settings from the private preferences file BaseSystemConfig and falls back to resource
 * defaults for addresses, channel and flags. It also stores the update information written by the
 * update check. The device id is created on first use and then persisted. A pair of clock readings
 * taken at construction links device uptime to wall time.
 */
package uu.planet.uurobot.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.UUID;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.R;

/**
 * 系统设置: 网页与服务器地址(默认值见 values/app.xml)、设备、渠道和更新信息
 */
public class BaseSystemConfig {

	BaseApplication mApplication;
	SharedPreferences mPreferences;
	/** 与服务器对时: 对时时刻的开机时长与服务器时间, 未对时时取本机时间 */
	long mElapsedRealtime = SystemClock.elapsedRealtime();
	long mRemoteServerTime = System.currentTimeMillis();

	public BaseSystemConfig(BaseApplication application) {
		mApplication = application;
		mPreferences = application.getSharedPreferences("BaseSystemConfig", Context.MODE_PRIVATE);
	}

	/**
	 * A stored value is returned even when it is empty. The resource default is used only when the
	 * key was never written.
	 */
	private String getString(String key, int defaultId) {
		return mPreferences.getString(key, mApplication.getString(defaultId));
	}

	public String getHomeUrl() {
		return getString("HomeUrl", R.string.home_url);
	}

	public String getCheckUpdateUrl() {
		return getString("CheckUpdateUrl", R.string.check_update_url);
	}

	public String getChannelID() {
		return getString("ChannelID", R.string.channel_id);
	}

	public int getCtype() {
		return mPreferences.getInt("Ctype", mApplication.getResources().getInteger(R.integer.ctype));
	}

	public int getOpenGPS() {
		return mPreferences.getInt("OpenGPS", mApplication.getResources().getInteger(R.integer.open_gps));
	}

	/** 本机标识, 第一次使用时生成 */
	public String getDid() {
		String did = mPreferences.getString("Did", "");
		// An empty value means the id was never created. A random UUID without dashes gives 32 hex
		// characters, which apply saves asynchronously while the value is returned at once.
		if (did.length() == 0) {
			did = UUID.randomUUID().toString().replace("-", "");
			mPreferences.edit().putString("Did", did).apply();
		}
		return did;
	}

	public long getElapsedRealtime() {
		return mElapsedRealtime;
	}

	public long getRemoteServerTime() {
		return mRemoteServerTime;
	}

	public void setUpdateForced(int updateForced) {
		mPreferences.edit().putInt("UpdateForced", updateForced).apply();
	}

	public String getUpdateUrl() {
		return mPreferences.getString("UpdateUrl", "");
	}

	public void setUpdateUrl(String updateUrl) {
		mPreferences.edit().putString("UpdateUrl", updateUrl).apply();
	}

	public String getUpdateNote() {
		return mPreferences.getString("UpdateNote", "");
	}

	public void setUpdateNote(String updateNote) {
		mPreferences.edit().putString("UpdateNote", updateNote).apply();
	}

	/**
	 * Returns 0 until setIsUpdateFromThird stores a value.
	 */
	public int getIsUpdateFromThird() {
		return mPreferences.getInt("IsUpdateFromThird", 0);
	}

	public void setIsUpdateFromThird(int isUpdateFromThird) {
		mPreferences.edit().putInt("IsUpdateFromThird", isUpdateFromThird).apply();
	}
}
