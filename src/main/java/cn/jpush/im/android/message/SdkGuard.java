package cn.jpush.im.android.message;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.api.BasicCallback;

/**
 * Lets an IM call through only while the client holds a signed-in session (ClientSession); otherwise the call
 * fails, and its callback, if any, gets 800013. b(name, callback) and check/b(name) are isEnabled, c() is now(),
 * invokeCallback is fail.
 */
public final class SdkGuard {
    /** the code of a call made without a signed-in session */
    public static final int NOT_SIGNED_IN = 800013;

    public static boolean isEnabled(String apiName, BasicCallback callback) {
        if (ClientSession.isSignedIn()) {
            return true;
        }
        Logger.w("SdkGuard", apiName + ": 用户未登录");
        fail(callback, NOT_SIGNED_IN, "用户未登录");
        return false;
    }

    public static boolean b(String apiName, BasicCallback callback) {
        return isEnabled(apiName, callback);
    }

    public static boolean check(String apiName) {
        return isEnabled(apiName, null);
    }

    public static boolean b(String apiName) {
        return check(apiName);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long c() {
        return now();
    }

    /** hands the error to the callback, if there is one */
    public static void fail(BasicCallback callback, int code, String msg) {
        if (callback != null) {
            callback.gotResult(code, msg);
        }
    }

    public static void invokeCallback(BasicCallback callback, int code, String msg) {
        fail(callback, code, msg);
    }
}
