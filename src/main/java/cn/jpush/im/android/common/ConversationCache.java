package cn.jpush.im.android.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notifications shown for conversations' unread messages, by target id and target app key; resetting a
 * conversation's unread count takes its notification off. Nothing in this project shows notifications yet.
 */
public final class ConversationCache {
    private static final ConversationCache instance = new ConversationCache();

    private final Map<String, Integer> notifications = new ConcurrentHashMap<String, Integer>();

    public static ConversationCache getInstance() {
        return instance;
    }

    public void remove(String targetId, String targetAppKey) {
        notifications.remove(targetId + '\n' + targetAppKey);
    }
}
