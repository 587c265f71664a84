package cn.jpush.im.android.common;

import cn.jpush.im.android.conversation.LocalConversation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversations in memory, by target id and target app key; ConversationStore looks here before the database.
 */
public final class ConversationCache {
    private static final ConversationCache instance = new ConversationCache();

    private final Map<String, LocalConversation> conversations = new ConcurrentHashMap<String, LocalConversation>();

    public static ConversationCache getInstance() {
        return instance;
    }

    public LocalConversation get(String targetId, String targetAppKey) {
        return conversations.get(key(targetId, targetAppKey));
    }

    public void put(LocalConversation conversation) {
        conversations.put(key(conversation.getTargetId(), conversation.getTargetAppKey()), conversation);
    }

    public void remove(String targetId, String targetAppKey) {
        conversations.remove(key(targetId, targetAppKey));
    }

    private static String key(String targetId, String targetAppKey) {
        return targetId + '\n' + (targetAppKey == null ? "" : targetAppKey);
    }
}
