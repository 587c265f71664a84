package cn.jpush.im.android.storage;

import cn.jpush.im.android.conversation.GroupRecord;

/**
 * Group events that arrived before their group's conversation existed, by group id, with their time in seconds;
 * ConversationDao shows them when it creates the conversation. Nothing in this project receives group
 * events, so none wait here.
 */
final class GroupSyncer {
    static boolean d(long groupId) {
        return false;
    }

    static GroupRecord b(long groupId) {
        return null;
    }

    static long c(long groupId) {
        return 0L;
    }

    /** the group's event was shown */
    static void a(long groupId) {
    }
}
