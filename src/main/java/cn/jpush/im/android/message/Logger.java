/*
 * Passes each message unchanged to android.util.Log at the level named by the method; the
 * three-argument e also logs the throwable's stack trace.
 */
package cn.jpush.im.android.message;

import android.util.Log;

/**
 * The IM classes' log, one method a level.
 */
public final class Logger
{

  public static void d(String tag, String msg)
  {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg)
  {
    Log.i(tag, msg);
  }

  public static void w(String tag, String msg)
  {
    Log.w(tag, msg);
  }

  public static void e(String tag, String msg)
  {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable)
  {
    Log.e(tag, msg, throwable);
  }

  public static void v(String tag, String msg)
  {
    Log.v(tag, msg);
  }
}
