package cn.jpush.im.android.common;

/**
 * The notifications shown for conversations' unread messages; resetting a conversation's unread count takes its
 * notification off. Nothing in this project shows notifications, so there is none to take off.
 */
public final class ConversationCache {
    private static final ConversationCache instance = new ConversationCache();

    public static ConversationCache getInstance() {
        return instance;
    }

    public void remove(String targetId, String targetAppKey) {
    }
}
