package cn.jpush.im.android.storage;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.GroupInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups whose information was fetched, by group id.
 */
public final class GroupInfoCache {
    private static final Map<Long, GroupInfo> groups = new ConcurrentHashMap<Long, GroupInfo>();

    public static GroupInfo get(long groupId) {
        return groups.get(groupId);
    }

    public static void put(GroupInfo groupInfo) {
        // Keyed by the group's own id, so a later put for the same group replaces the earlier one.
        groups.put(groupInfo.getGroupID(), groupInfo);
    }

    /** the title of a group without a name: the hint, else its id */
    static String titleFor(long groupId, String hint) {
        // Null and empty hints both fall back to the id: group 42 with no hint is titled "42".
        return TextUtils.isEmpty(hint) ? String.valueOf(groupId) : hint;
    }

    /** whether the group's information is here */
    static boolean contains(long groupId) {
        return groups.containsKey(groupId);
    }
}
