/*
 * Static helpers shared across the app for toasts, activity intents, status-bar height, URL
 * encoding, a rough JSON check, the network state and local broadcasts. Most of them return
 * quietly or fall back to a default on a null context or empty input rather than throwing.
 */
package uu.planet.uurobot.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.activity.CommonDialogActivity;
import uu.planet.uurobot.contacts.SelectContactsActivity;

public class Utility {
	
    public static Intent getContactsIntent(Activity act){
    	return new Intent(act,SelectContactsActivity.class);
    }

    
    
	public static void toast(Context mContext, String Msg, int Length) {

		// Any length other than LENGTH_SHORT, including arbitrary ints, shows a long toast.
		if (Length == Toast.LENGTH_SHORT)
			Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext, Msg, Toast.LENGTH_LONG).show();
	}

	public static int getStatusBarHeight(Context mContext) {
		// 45 px is the fallback used when the system dimension cannot be found, i.e. when the
		// identifier lookup throws or returns 0.
		int StatusBarHeight = 45;
		int resourceId = 0;
		try {
			resourceId = mContext.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resourceId > 0) {
			StatusBarHeight = mContext.getResources().getDimensionPixelSize(
					resourceId);
		}
		return StatusBarHeight;
	}

	public static BaseApplication getBaseApplication(Context mContext) {

		// The cast throws ClassCastException if the application object is not a BaseApplication.
		return (BaseApplication) mContext.getApplicationContext();
	}

	public static String URLEncoder(String StringToEncode) {
		if (TextUtils.isEmpty(StringToEncode))
			return "";

		// Null or empty input yields "". The one-argument encode uses the platform default
		// charset.
		return java.net.URLEncoder.encode(StringToEncode);
	}

	public static String URLDecoder(String StringToDecode) {

		if (TextUtils.isEmpty(StringToDecode))
			return "";

		return java.net.URLDecoder.decode(StringToDecode);
	}

	public static boolean isJson(String json) {

		if (TextUtils.isEmpty(json)) {
			return false;
		} else {
			// Only the outer characters are checked, so "{not json}" returns true while "{x]"
			// returns false; the content is never parsed.
			if (json.startsWith("{") && json.endsWith("}"))
				return true;
			else if (json.startsWith("[") && json.endsWith("]"))
				return true;
			else
				return false;
		}
	}

	@Deprecated
	public static void offlineToLogin(final Context mContext,
			BaseApplication mApp) {

		
	}

	public static void OpenDialogActivity(Context mContext, int DialogType,
			String Message) {
		if (mContext != null) {
			Intent mIntent = new Intent(mContext, CommonDialogActivity.class);
			mIntent.putExtra("DialogType", DialogType);
			mIntent.putExtra("Message", Message);
			// NEW_TASK lets a non-Activity context such as the application start this activity.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				mContext.startActivity(mIntent);
			} catch (Exception e) {
				Utility.toastGolbalMsg(mContext, "打开对话框失败");
				e.printStackTrace();
			}

		}
	}

	public static void toastGolbalMsg(Context mContext, Object param) {

		if (mContext != null) {

			String TextString = "";
			// A String is shown as is, and an Integer is treated as a string resource id. Null and
			// any other type are ignored, as is a resulting empty text.
			if (param instanceof String)
				TextString = param.toString();
			else if (param == null || !(param instanceof Integer))
				return;
			else
				TextString = mContext.getResources().getString(
						(Integer) param);

			if (TextUtils.isEmpty(TextString))
				return;

			Toast.makeText(mContext, TextString, Toast.LENGTH_SHORT).show();

		}
	}

	public static boolean isNetworkConnected(Context mContext) {

		if (mContext != null) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this is null and the method returns false. Otherwise the
			// answer is the network's availability, not a test of real connectivity.
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}

		return false;
	}

	public static void sendLocalBroadcast(Context mContext, Intent mIntent) {

		LocalBroadcastManager mBroadcastManager=null;
		
		if(mContext!=null)
		   mBroadcastManager = LocalBroadcastManager.getInstance(mContext);

		// Nothing is sent when either the context or the intent is null.
		if (mBroadcastManager != null && mIntent != null) {
			mBroadcastManager.sendBroadcast(mIntent);
		}

	}

}
