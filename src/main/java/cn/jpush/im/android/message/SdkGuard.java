package cn.jpush.im.android.message;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.api.BasicCallback;

/**
 * Lets an IM call through only while the client holds a signed-in session (ClientSession); otherwise the call
 * fails, and its callback, if any, gets 800013.
 */
public final class SdkGuard
{
  /** the code of a call made without a signed-in session */
  public static final int NOT_SIGNED_IN = 800013;

  /**
   * Callers must stop when this returns false. The callback has then already had its result, so
   * going on would answer it twice.
   */
  public static boolean isEnabled(String apiName, BasicCallback callback)
  {
    if (ClientSession.isSignedIn())
    {
      return true;
    }
    Logger.w("SdkGuard", apiName + ": 用户未登录");
    fail(callback, NOT_SIGNED_IN, "用户未登录");
    return false;
  }

  /**
   * For calls without a callback, where a refusal shows only in the log.
   */
  public static boolean check(String apiName)
  {
    return isEnabled(apiName, null);
  }

  /**
   * Wall-clock milliseconds. The request packets are stamped with this.
   */
  public static long now()
  {
    return System.currentTimeMillis();
  }

  /** hands the error to the callback, if there is one */
  public static void fail(BasicCallback callback, int code, String msg)
  {
    if (callback != null)
    {
      callback.gotResult(code, msg);
    }
  }
}
