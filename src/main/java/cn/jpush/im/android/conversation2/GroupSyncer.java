package cn.jpush.im.android.conversation2;

import cn.jpush.im.android.conversation.GroupRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Group events that arrived before their group's conversation existed, by group id, with their time in seconds;
 * ConversationStore2 shows them when it creates the conversation. Nothing in this project receives group
 * events yet, so none wait here.
 */
final class GroupSyncer {
    private static final Map<Long, GroupRecord> records = new ConcurrentHashMap<Long, GroupRecord>();
    private static final Map<Long, Long> times = new ConcurrentHashMap<Long, Long>();

    static boolean d(long groupId) {
        return records.containsKey(groupId);
    }

    static GroupRecord b(long groupId) {
        return records.get(groupId);
    }

    static long c(long groupId) {
        Long time = times.get(groupId);
        return time == null ? 0L : time;
    }

    /** the group's event was shown */
    static void a(long groupId) {
        records.remove(groupId);
        times.remove(groupId);
    }
}
