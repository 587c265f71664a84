/*
 * Wraps the platform log calls so that each level (e, i, d, w, v) has one overload with a caller
 * tag and one with the fixed default tag. Every call is gated on the compile-time isDebug flag.
 */
package finals.util;

/**
 * 维护一个全局的变量来控制是否开启日志；
 */
public class FLog {
	
	private static final String TAG = "Finals";
	
	/*
	 * 控制日志开关的全局变量：true、打开；false、关闭
	 */
	public final static boolean isDebug = false;
	
	public static void e(String tag,String msg){
		// isDebug is a false constant, so this and every other guarded call does nothing; set it
		// to true to route output to the platform log.
		if(isDebug){
			android.util.Log.e(tag, msg);
		}
	}
	
	public static void e(String msg){
		if(isDebug){
			android.util.Log.e(TAG, msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(isDebug){
			android.util.Log.i(tag, msg);
		}
	}
	
	public static void i(String msg){
		if(isDebug){
			android.util.Log.i(TAG, msg);
		}
	}
	
	public static void d(String tag,String msg){
		if(isDebug){
			android.util.Log.d(tag, msg);
		}
	}
	
	public static void d(String msg){
		if(isDebug){
			android.util.Log.d(TAG, msg);
		}
	}
	
	public static void w(String tag,String msg){
		if(isDebug){
			android.util.Log.w(tag, msg);
		}
	}
	
	public static void w(String msg){
		if(isDebug){
			android.util.Log.w(TAG, msg);
		}
	}
	
	public static void v(String tag,String msg){
		if(isDebug){
			android.util.Log.v(tag, msg);
		}
	}
	
	public static void v(String msg){
		if(isDebug){
			android.util.Log.v(TAG, msg);
		}
	}
}
