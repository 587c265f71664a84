package cn.jpush.im.android.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's user ids of the users met so far, both ways: (user name, app key) to uid and back.
 */
public final class UserIdUtil
{
  private static final Map<String, Long> uids = new ConcurrentHashMap<String, Long>();
  private static final Map<Long, String[]> names = new ConcurrentHashMap<Long, String[]>();

  /**
   * Writes both maps. Caching another name under the same uid replaces the reverse entry, while
   * the old name still maps to that uid.
   */
  public static void cache(String userName, String appKey, long uid)
  {
    uids.put(key(userName, appKey), uid);
    names.put(uid, new String[]{userName, appKey});
  }

  /** the uid of a user met before, else 0 */
  public static long getUid(String userName, String appKey)
  {
    Long uid = uids.get(key(userName, appKey));
    return uid == null ? 0L : uid;
  }

  public static String getUserName(long uid)
  {
    String[] name = names.get(uid);
    return name == null ? null : name[0];
  }

  public static String getAppKey(long uid)
  {
    String[] name = names.get(uid);
    return name == null ? null : name[1];
  }

  private static String key(String userName, String appKey)
  {
    // The newline keeps ("ab", "c") and ("a", "bc") apart. A null part becomes the text "null" by
    // string concatenation.
    return userName + '\n' + appKey;
  }
}
