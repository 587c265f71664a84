/*
 * Keeps a process-wide map of LocalConversation objects and pairs in-memory changes with
 * ConversationDao calls. Reads look in the map first and fall back to ConversationDao. Only
 * findOrLoadConversation and createConversation add entries, and nothing here removes one.
 * updateLatestMessage, setAvatarPath and setTitle change the cached object when it is present and
 * call ConversationDao whether or not it was cached. updateSingleInfo touches memory only, and
 * clearUnreadCount touches the database only.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.MessageImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversations: those in memory first, then the database through ConversationDao. Changes go to the
 * conversation in memory, if it is there, and to the database.
 */
public final class ConversationStore {
    /**
     * The instance holds no state of its own; the map is static, so every caller shares it.
     */
    private static final ConversationStore instance = new ConversationStore();

    /** the conversations in memory, by target id and target app key */
    private static final Map<String, LocalConversation> conversations = new ConcurrentHashMap<String, LocalConversation>();

    public static ConversationStore getInstance() {
        return instance;
    }

    public LocalConversation findOrLoadConversation(ConversationType type, String targetId, String appKey) {
        // A miss in memory loads from the database and caches the result under a key built from
        // the loaded conversation's own target id and app key.
        LocalConversation conversation = cached(targetId, appKey);
        if (conversation == null) {
            conversation = ConversationDao.findConversationByTarget(type, targetId, appKey);
            if (conversation != null) {
                conversations.put(key(conversation.getTargetId(), conversation.getTargetAppKey()), conversation);
            }
        }
        return conversation;
    }

    /** the conversation with the target, created (and written) when there is none yet */
    public LocalConversation createConversation(ConversationType type, String targetId, String appKey,
            String targetName, long createTime) {
        // Any cached object for the same key is replaced by the one ConversationDao returns; a
        // null result leaves the map as it was.
        LocalConversation conversation = ConversationDao.createOrUpdateConversation(type, targetId, appKey,
                targetName, createTime, true);
        if (conversation != null) {
            conversations.put(key(conversation.getTargetId(), conversation.getTargetAppKey()), conversation);
        }
        return conversation;
    }

    public void updateLatestMessage(ConversationType type, String targetId, String appKey, MessageImpl message) {
        LocalConversation conversation = cached(targetId, appKey);
        if (conversation != null) {
            // Preview text: a TextContent gives its text, a PromptContent its prompt text, and any
            // other content or no message gives "".
            String text = "";
            if (message != null && message.getContent() instanceof TextContent) {
                text = ((TextContent) message.getContent()).getText();
            } else if (message != null && message.getContent() instanceof PromptContent) {
                text = ((PromptContent) message.getContent()).getPromptText();
            }
            conversation.setLatestMessage(message);
            // With a null message the type falls back to text and the last-message date keeps its
            // old value.
            conversation.setLatestType(message == null ? ContentType.text : message.getContentType());
            conversation.setLatestText(text);
            if (message != null) {
                conversation.setLastMsgDate(message.getCreateTime());
            }
        }
        // The database is updated even when the conversation is not in memory.
        ConversationDao.updateLatestMessage(type, targetId, appKey, message);
    }

    /** the unread count of the conversation in memory, else the stored one */
    public static int getUnreadCount(ConversationType type, String targetId, String appKey) {
        LocalConversation conversation = cached(targetId, appKey);
        if (conversation != null) {
            // When the conversation is cached, the database is not consulted at all.
            return conversation.getUnReadMsgCnt();
        }
        return ConversationDao.getUnreadCount(type, targetId, appKey);
    }

    /** writes the values to the conversation's row; waits for the write when sync */
    public boolean updateConversation(ConversationType type, String targetId, String appKey, ContentValues values,
            boolean sync) {
        // With sync set, the write goes through ConversationDao.updateConversation. Otherwise the
        // AsyncResult from saveValues is read at once, and anything but Boolean.TRUE, including
        // null, counts as failure.
        if (sync) {
            return ConversationDao.updateConversation(type, targetId, appKey, values);
        }
        return Boolean.TRUE.equals(ConversationDao.saveValues(type, targetId, appKey, values).getResult());
    }

    public void clearUnreadCount(ConversationType type, String targetId, String appKey) {
        ConversationDao.clearUnreadCount(type, targetId, appKey);
    }

    /** a user changed: the single conversation with that user reads the user again when asked for it */
    public void updateSingleInfo(String userName, String appKey, ContentValues userValues) {
        // The user name serves as the target id. Only a single conversation already in memory is
        // affected; a group under the same key, or a conversation only in the database, is left
        // alone.
        LocalConversation conversation = cached(userName, appKey);
        if (conversation != null && conversation.getType() == ConversationType.single) {
            // Dropping targetInfo makes the conversation read the user again the next time it is
            // asked for it.
            conversation.targetInfo = null;
        }
    }

    /** the conversation's avatar */
    public void setAvatarPath(ConversationType type, String targetId, String appKey, String avatarPath) {
        LocalConversation conversation = cached(targetId, appKey);
        if (conversation != null) {
            conversation.setAvatarPath(avatarPath);
        }
        ConversationDao.updateAvatarPath(type, targetId, appKey, avatarPath);
    }

    /** the conversation's title */
    public void setTitle(ConversationType type, String targetId, String appKey, String title) {
        LocalConversation conversation = cached(targetId, appKey);
        if (conversation != null) {
            conversation.setTitle(title);
        }
        ConversationDao.updateTitle(type, targetId, appKey, title);
    }

    private static LocalConversation cached(String targetId, String appKey) {
        return conversations.get(key(targetId, appKey));
    }

    private static String key(String targetId, String appKey) {
        // A null app key counts as empty, and "\n" separates the parts, so ("alice", "k1") gives
        // "alice\nk1" and ("alice", null) gives "alice\n".
        return targetId + '\n' + (appKey == null ? "" : appKey);
    }
}
