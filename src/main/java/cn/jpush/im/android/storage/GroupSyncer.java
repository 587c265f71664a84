package cn.jpush.im.android.storage;

import cn.jpush.im.android.conversation.GroupRecord;

/**
 * Group events that arrived before their group's conversation existed, by group id, with their time in seconds;
 * ConversationDao shows them when it creates the conversation. Nothing in this project receives group
 * events, so none wait here.
 */
final class GroupSyncer {
    /**
     * Each method answers as if nothing were pending: no event, time 0, and marking an event shown
     * does nothing.
     */
    static boolean hasPendingEvent(long groupId) {
        return false;
    }

    static GroupRecord getPendingEvent(long groupId) {
        return null;
    }

    static long getPendingEventTime(long groupId) {
        return 0L;
    }

    /** the group's event was shown */
    static void markEventShown(long groupId) {
    }
}
