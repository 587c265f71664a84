/*
 * Keeps up to three callbacks per integer id (a progress callback, a secondary progress callback
 * and a completion callback) in a SparseArray, and maps a string key built from prefix, suffix and
 * index onto that id in a HashMap. register fills slots without clearing existing ones, the
 * key-based getters go through the id, and unregister drops both the key and the id's slots. All
 * of this state is static and shared by every caller.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public final class ProgressCallbackRegistry
{
  private static final String[] strings;
  /**
   * Maps a built key to a callback id; one id can be the target of several keys.
   */
  private static Map<String, Integer> callbackIds;
  /**
   * Each value is a three-slot array: 0 holds the progress callback, 1 the secondary callback and
   * 2 the completion callback.
   */
  private static SparseArray<Object[]> callbacksById;
  
  static
  {
    strings = new String[] {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode("")
    };
    callbackIds = new HashMap<>();
    callbacksById = new SparseArray<>();
  }
  
  // XOR with a five-value repeating key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 77;
        break;
      case 1: 
        key = 109;
        break;
      case 2: 
        key = 69;
        break;
      case 3: 
        key = 48;
        break;
      default: 
        key = 97;
        break;
      }
      if (index < chars.length) chars[index] = (char)(key ^ chars[index]);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  public static ProgressUpdateCallback getProgressCallback(int id)
  {
    Object[] callbacks = callbacksById.get(id);
    ProgressUpdateCallback callback;
    // Returns slot 0 only when it holds a ProgressUpdateCallback; an unknown id or an empty slot
    // gives null.
    if ((callbacks != null) && (callbacks[0] instanceof ProgressUpdateCallback))
    {
      Logger.i(strings[2], new StringBuilder(strings[6]).append(id).append(strings[3]).append(callbacks[0].toString()).toString());
      callback = (ProgressUpdateCallback)callbacks[0];
    }
    else
    {
      callback = null;
    }
    return callback;
  }
  
  public static ProgressUpdateCallback getProgressCallbackByKey(String prefix, String suffix, int index)
  {
    String key = buildKey(prefix, suffix, index);
    // An id of 0 is treated the same as a missing key, so callbacks registered under id 0 can be
    // reached only through the id-based getters.
    return callbackIds.get(key) != null && callbackIds.get(key) != 0 ? getProgressCallback(callbackIds.get(key)) : null;
  }
  
  public static void register(String prefix, String suffix, int index, int id, ProgressUpdateCallback progressCallback, ProgressUpdateCallback secondaryCallback, BasicCallback completionCallback)
  {
    Logger.i(strings[2], new StringBuilder(strings[0]).append(prefix).append(strings[1]).append(index).append(strings[4]).append(id).append(strings[3])
      .append(progressCallback).append(secondaryCallback).append(completionCallback).toString());
    // buildKey returns null for an invalid prefix or suffix, and HashMap accepts a null key, so
    // all such registrations share one entry.
    String key = buildKey(prefix, suffix, index);
    callbackIds.put(key, id);
    // The existing array is reused and null arguments leave earlier slots as they were. For
    // example, register(p, s, 0, 7, cb, null, null) followed by register(p, s, 1, 7, null, null,
    // done) leaves id 7 with {cb, null, done}, and both keys mapped to 7.
    Object[] callbacks = callbacksById.get(id);
    if (callbacks == null) {
      callbacks = new Object[3];
    }
    if (progressCallback != null) {
      callbacks[0] = progressCallback;
    }
    if (secondaryCallback != null) {
      callbacks[1] = secondaryCallback;
    }
    if (completionCallback != null) {
      callbacks[2] = completionCallback;
    }
    callbacksById.put(id, callbacks);
  }
  
  public static ProgressUpdateCallback getSecondaryCallback(int id)
  {
    Object[] callbacks = callbacksById.get(id);
    return callbacks != null && callbacks[1] instanceof ProgressUpdateCallback ? (ProgressUpdateCallback)callbacks[1] : null;
  }
  
  public static ProgressUpdateCallback getSecondaryCallbackByKey(String prefix, String suffix, int index)
  {
    String key = buildKey(prefix, suffix, index);
    return callbackIds.get(key) != null && callbackIds.get(key) != 0 ? getSecondaryCallback(callbackIds.get(key)) : null;
  }
  
  public static BasicCallback getCompletionCallback(int id)
  {
    Object[] callbacks = callbacksById.get(id);
    BasicCallback callback;
    if ((callbacks != null) && (callbacks[2] instanceof BasicCallback))
    {
      Logger.i(strings[2], new StringBuilder(strings[5]).append(id).append(strings[3]).append(callbacks[2].toString()).toString());
      callback = (BasicCallback)callbacks[2];
    }
    else
    {
      callback = null;
    }
    return callback;
  }
  
  public static BasicCallback getCompletionCallbackByKey(String prefix, String suffix, int index)
  {
    String key = buildKey(prefix, suffix, index);
    return callbackIds.get(key) != null && callbackIds.get(key) != 0 ? getCompletionCallback(callbackIds.get(key)) : null;
  }
  
  public static void unregister(String prefix, String suffix, int index)
  {
    Logger.i(strings[2], new StringBuilder(strings[8]).append(prefix).append(strings[1]).append(index).toString());
    String key = buildKey(prefix, suffix, index);
    // Removes the id's whole slot array, so any other key still mapped to that id afterwards finds
    // no callbacks.
    if (callbackIds.get(key) != null)
    {
      int id = callbackIds.get(key);
      callbackIds.remove(key);
      callbacksById.remove(id);
    }
    else
    {
      Logger.i(strings[2], strings[7]);
    }
  }
  
  private static String buildKey(String prefix, String suffix, int index)
  {
    String key;
    // A key is built only when the suffix is non-null and the prefix is non-empty, by joining
    // prefix, suffix and index in that order; otherwise the inputs are logged and null is
    // returned.
    if (suffix != null && !TextUtils.isEmpty(prefix))
    {
      key = prefix + "" + suffix + "" + index;
    }
    else
    {
      Logger.i(strings[2], new StringBuilder(strings[10]).append(suffix).append(strings[9]).append(prefix).append(strings[1]).append(index).toString());
      key = null;
    }
    return key;
  }
}
