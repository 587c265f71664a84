package cn.jpush.im.android.message;

import android.util.Log;

/**
 * The IM classes' log. d, i, w and e are the levels; the other names are the same levels under the
 * names some callers use (c and notice/info: debug and info, h and warn: warning, j and severe: error).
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

  public static void error(String tag, String msg, Throwable throwable)
  {
    Log.e(tag, msg, throwable);
  }

  public static void verbose(String tag, String msg)
  {
    Log.v(tag, msg);
  }

  public static void c(String tag, String msg)
  {
    d(tag, msg);
  }

  public static void info(String tag, String msg)
  {
    i(tag, msg);
  }

  public static void notice(String tag, String msg)
  {
    i(tag, msg);
  }

  public static void h(String tag, String msg)
  {
    w(tag, msg);
  }

  public static void warn(String tag, String msg)
  {
    w(tag, msg);
  }

  public static void j(String tag, String msg)
  {
    e(tag, msg);
  }

  public static void severe(String tag, String msg)
  {
    e(tag, msg);
  }
}
