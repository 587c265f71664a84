/*
 * Implements a conversation whose messages live in the local database. It builds outgoing and
 * incoming messages and writes them into this conversation's own message table through MessageDao.
 * It also keeps the conversation row in ConversationStore (latest message, unread count) and the
 * process-wide UnreadCounter in step. Almost every public operation first calls SdkGuard.isEnabled
 * with a tag from the string table and returns null or false when the guard refuses. Target user
 * or group info is resolved lazily from caches; on a miss, a placeholder is stored and a network
 * task's callback fills it in place. Message history roaming uses a separate roaming table and an
 * in-memory set of known server message ids, which filters duplicates and drives EventBus events
 * once a roam write completes.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;
import org.greenrobot.eventbus.EventBus;
import cn.jpush.im.android.storage.ConversationStore;
import cn.jpush.im.android.storage.GroupInfoCache;
import cn.jpush.im.android.storage.MessageDao;
import cn.jpush.im.android.storage.RoamingDao;
import cn.jpush.im.android.storage.UserInfoCache;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LocalConversation extends Conversation implements Serializable {
    /**
     * Fifty-eight entries filled by the static initializer. Index 0 is the tag in every Logger
     * call in this class; the other entries serve as SdkGuard tags, log text pieces, a store
     * column key or query arguments.
     */
    private static final String[] STRINGS;
    /**
     * Assigned once, right after STRINGS, when the static initializer finishes.
     */
    private static final Object lock;
    /**
     * Server message ids already recorded in the roaming table. It stays null until trimMsgIdSet
     * or excludeKnownIds loads it from RoamingDao.
     */
    private Set<Long> msgIdSet;
    /**
     * Name of the table holding this conversation's messages. Every MessageDao call here passes
     * it, and the constructor leaves it unset, so setMessageTable supplies it.
     */
    protected String messageTable;
    /**
     * Name of the table of roamed server ids; set through setRoamingTable and read by every
     * RoamingDao call here.
     */
    private String roamingTable;
    /**
     * Starts as an empty string; getTargetAppKey substitutes a value only when this is null.
     */
    protected String targetAppKey;
    /**
     * Cached target name stamped on new messages; refilled by resolveTargetName whenever it is
     * empty.
     */
    private String displayName;

    // Decodes the obfuscated string table
    static {
        // The table is filled through a state counter: state -1 writes slot 0, and state k writes
        // slot k + 1, so state 56 writes the last slot, 57. Each character is XORed with a key
        // chosen by position mod 5 (103, 22, 46, 66, 5); position 13 gives 13 % 5 = 3 and key 66.
        String[] decoded = new String[58];
        int slot = 0;
        String encoded = "";
        int state = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int index = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 103;
                                break;
                            case 1:
                                key = 22;
                                break;
                            case 2:
                                key = 46;
                                break;
                            case 3:
                                key = 66;
                                break;
                            default:
                                key = 5;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = index + 1;
                        // Handles a single character and returns to the outer check, so pos
                        // advances by exactly one per pass.
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        index = pos;
                        pos = length;
                    }
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interning lets equal decoded strings share one instance.
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            slot = 5;
                            encoded = "";
                            state = 4;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            slot = 6;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            decoded[slot] = value;
                            slot = 7;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            decoded[slot] = value;
                            slot = 8;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            decoded[slot] = value;
                            slot = 9;
                            encoded = "";
                            state = 8;
                            continue decode;
                        case 8:
                            decoded[slot] = value;
                            slot = 10;
                            encoded = "";
                            state = 9;
                            continue decode;
                        case 9:
                            decoded[slot] = value;
                            slot = 11;
                            encoded = "";
                            state = 10;
                            continue decode;
                        case 10:
                            decoded[slot] = value;
                            slot = 12;
                            encoded = "";
                            state = 11;
                            continue decode;
                        case 11:
                            decoded[slot] = value;
                            slot = 13;
                            encoded = "";
                            state = 12;
                            continue decode;
                        case 12:
                            decoded[slot] = value;
                            slot = 14;
                            encoded = "";
                            state = 13;
                            continue decode;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            encoded = "";
                            state = 14;
                            continue decode;
                        case 14:
                            decoded[slot] = value;
                            slot = 16;
                            encoded = "";
                            state = 15;
                            continue decode;
                        case 15:
                            decoded[slot] = value;
                            slot = 17;
                            encoded = "";
                            state = 16;
                            continue decode;
                        case 16:
                            decoded[slot] = value;
                            slot = 18;
                            encoded = "";
                            state = 17;
                            continue decode;
                        case 17:
                            decoded[slot] = value;
                            slot = 19;
                            encoded = "";
                            state = 18;
                            continue decode;
                        case 18:
                            decoded[slot] = value;
                            slot = 20;
                            encoded = "";
                            state = 19;
                            continue decode;
                        case 19:
                            decoded[slot] = value;
                            slot = 21;
                            encoded = "";
                            state = 20;
                            continue decode;
                        case 20:
                            decoded[slot] = value;
                            slot = 22;
                            encoded = "";
                            state = 21;
                            continue decode;
                        case 21:
                            decoded[slot] = value;
                            slot = 23;
                            encoded = "";
                            state = 22;
                            continue decode;
                        case 22:
                            decoded[slot] = value;
                            slot = 24;
                            encoded = "";
                            state = 23;
                            continue decode;
                        case 23:
                            decoded[slot] = value;
                            slot = 25;
                            encoded = "";
                            state = 24;
                            continue decode;
                        case 24:
                            decoded[slot] = value;
                            slot = 26;
                            encoded = "";
                            state = 25;
                            continue decode;
                        case 25:
                            decoded[slot] = value;
                            slot = 27;
                            encoded = "";
                            state = 26;
                            continue decode;
                        case 26:
                            decoded[slot] = value;
                            slot = 28;
                            encoded = "";
                            state = 27;
                            continue decode;
                        case 27:
                            decoded[slot] = value;
                            slot = 29;
                            encoded = "";
                            state = 28;
                            continue decode;
                        case 28:
                            decoded[slot] = value;
                            slot = 30;
                            encoded = "";
                            state = 29;
                            continue decode;
                        case 29:
                            decoded[slot] = value;
                            slot = 31;
                            encoded = "";
                            state = 30;
                            continue decode;
                        case 30:
                            decoded[slot] = value;
                            slot = 32;
                            encoded = "";
                            state = 31;
                            continue decode;
                        case 31:
                            decoded[slot] = value;
                            slot = 33;
                            encoded = "";
                            state = 32;
                            continue decode;
                        case 32:
                            decoded[slot] = value;
                            slot = 34;
                            encoded = "";
                            state = 33;
                            continue decode;
                        case 33:
                            decoded[slot] = value;
                            slot = 35;
                            encoded = "";
                            state = 34;
                            continue decode;
                        case 34:
                            decoded[slot] = value;
                            slot = 36;
                            encoded = "";
                            state = 35;
                            continue decode;
                        case 35:
                            decoded[slot] = value;
                            slot = 37;
                            encoded = "";
                            state = 36;
                            continue decode;
                        case 36:
                            decoded[slot] = value;
                            slot = 38;
                            encoded = "";
                            state = 37;
                            continue decode;
                        case 37:
                            decoded[slot] = value;
                            slot = 39;
                            encoded = "";
                            state = 38;
                            continue decode;
                        case 38:
                            decoded[slot] = value;
                            slot = 40;
                            encoded = "";
                            state = 39;
                            continue decode;
                        case 39:
                            decoded[slot] = value;
                            slot = 41;
                            encoded = "";
                            state = 40;
                            continue decode;
                        case 40:
                            decoded[slot] = value;
                            slot = 42;
                            encoded = "";
                            state = 41;
                            continue decode;
                        case 41:
                            decoded[slot] = value;
                            slot = 43;
                            encoded = "";
                            state = 42;
                            continue decode;
                        case 42:
                            decoded[slot] = value;
                            slot = 44;
                            encoded = "";
                            state = 43;
                            continue decode;
                        case 43:
                            decoded[slot] = value;
                            slot = 45;
                            encoded = "";
                            state = 44;
                            continue decode;
                        case 44:
                            decoded[slot] = value;
                            slot = 46;
                            encoded = "";
                            state = 45;
                            continue decode;
                        case 45:
                            decoded[slot] = value;
                            slot = 47;
                            encoded = "";
                            state = 46;
                            continue decode;
                        case 46:
                            decoded[slot] = value;
                            slot = 48;
                            encoded = "";
                            state = 47;
                            continue decode;
                        case 47:
                            decoded[slot] = value;
                            slot = 49;
                            encoded = "";
                            state = 48;
                            continue decode;
                        case 48:
                            decoded[slot] = value;
                            slot = 50;
                            encoded = "";
                            state = 49;
                            continue decode;
                        case 49:
                            decoded[slot] = value;
                            slot = 51;
                            encoded = "";
                            state = 50;
                            continue decode;
                        case 50:
                            decoded[slot] = value;
                            slot = 52;
                            encoded = "";
                            state = 51;
                            continue decode;
                        case 51:
                            decoded[slot] = value;
                            slot = 53;
                            encoded = "";
                            state = 52;
                            continue decode;
                        case 52:
                            decoded[slot] = value;
                            slot = 54;
                            encoded = "";
                            state = 53;
                            continue decode;
                        case 53:
                            decoded[slot] = value;
                            slot = 55;
                            encoded = "";
                            state = 54;
                            continue decode;
                        case 54:
                            decoded[slot] = value;
                            slot = 56;
                            encoded = "";
                            state = 55;
                            continue decode;
                        case 55:
                            decoded[slot] = value;
                            slot = 57;
                            encoded = "";
                            state = 56;
                            continue decode;
                        case 56:
                            decoded[slot] = value;
                            // STRINGS and lock are published only after every slot is written, so
                            // no reader sees a partly filled table.
                            STRINGS = decoded;
                            lock = new Object();
                            break decode;
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Each new conversation gets a random UUID as its id. The type, target id and table names are
     * set afterward through setters.
     */
    public LocalConversation() {
        msgIdSet = null;
        displayName = "";
        id = UUID.randomUUID().toString();
        targetAppKey = "";
    }

    /**
     * Shared path for all create methods; the new message is stored before it is returned. It
     * returns null when the guard refuses or content is null. The @ list is kept only for group
     * conversations, as a list of user ids.
     */
    private Message createSendMessageInternal(MessageContent content, List<UserInfo> atList, boolean atAll,
            String fromName) {
        MessageImpl message;
        if (!SdkGuard.isEnabled(STRINGS[16], null)) {
            message = null;
        } else if (content == null) {
            Logger.e(STRINGS[0], STRINGS[17]);
            message = null;
        } else {
            List<Long> atUserIds = null;
            if (atList != null && !atList.isEmpty() && type == ConversationType.group) {
                atUserIds = new ArrayList<Long>();
                for (UserInfo userInfo : atList) {
                    atUserIds.add(userInfo.getUserID());
                }
            }
            // atAll replaces any collected ids with the single id 1; atAll with two users listed
            // still yields [1].
            if (atAll) {
                atUserIds = new ArrayList<Long>();
                atUserIds.add(1L);
            }
            // The read flag is 1 when the caller supplied a sender name and 0 otherwise.
            int readFlag = !TextUtils.isEmpty(fromName) ? 1 : 0;
            // The timestamp is taken once and handed to newMessage, so the stored create time
            // equals this value instead of a later clock read.
            long createTime = SdkGuard.now();
            if (!SdkGuard.isEnabled(STRINGS[16], null)) {
                message = null;
            } else if (content == null) {
                Logger.e(STRINGS[0], STRINGS[17]);
                message = null;
            } else {
                // Sender name order: the explicit fromName, else the logged-in user's display
                // name, else null when no own info is available.
                String senderName = null;
                if (!TextUtils.isEmpty(fromName)) {
                    senderName = fromName;
                } else {
                    UserInfoImpl myInfo = (UserInfoImpl) JMessageClient.getMyInfo();
                    if (myInfo != null)
                        senderName = myInfo.getDisplayName(false);
                }
                // The sender id is the session username and the sender app key is the app's own
                // key; the server id starts at 0 and the source app key is empty.
                String username = ClientSession.getUsername();
                if (TextUtils.isEmpty(displayName))
                    displayName = resolveTargetName();
                message = newMessage(MessageDirect.send, content, senderName, username, JCoreInterface.getAppKey(),
                        createTime, 0L, "", atUserIds);
                message.setReadFlag(readFlag);
                // storeMessage inserts the row and may make this message the conversation's
                // latest.
                storeMessage(message);
            }
        }
        return message;
    }

    /**
     * Inserts the message and promotes it to latest only when its create time is not older than
     * lastMsgDate; ties count as newer. A message at time 100 while lastMsgDate is 200 is stored
     * but leaves the latest message unchanged. Returns the same object.
     */
    private Message storeMessage(MessageImpl message) {
        MessageDao.insert(message, messageTable);
        if (message.getCreateTime() >= lastMsgDate)
            ConversationStore.getInstance().updateLatestMessage(type, targetId, targetAppKey, message);
        return message;
    }

    /**
     * Common builder for sent and received messages. It fills a missing display name first so the
     * message carries the target name, then sets the server id, source app key and time after
     * init().
     */
    private MessageImpl newMessage(MessageDirect direct, MessageContent content, String fromName, String fromId,
            String fromAppKey, long createTime, long serverMsgId, String sourceAppKey, List<Long> atUserIds) {
        if (TextUtils.isEmpty(displayName))
            displayName = resolveTargetName();
        MessageImpl message = new MessageImpl(direct, content, fromId, fromAppKey, fromName, targetId, targetAppKey,
                displayName, type, atUserIds);
        message.init();
        message.setServerMessageId(serverMsgId);
        message.sourceAppKey = sourceAppKey;
        // A create time of 0 means "now": the current SdkGuard time is used instead.
        if (0L == createTime)
            message.setCreateTime(SdkGuard.now());
        else
            message.setCreateTime(createTime);
        // getTargetInfo may start a network lookup when the target is not cached; the message then
        // holds the placeholder object, which the callback updates in place.
        message.setTargetInfo(getTargetInfo());
        return message;
    }

    /**
     * Returns false without touching anything when the guard refuses or the increment is 0. The
     * new count is the stored count plus the increment, not the in-memory one: stored 3 plus
     * increment 2 gives 5.
     */
    private boolean addUnreadCount(int increment) {
        boolean updated = false;
        if (SdkGuard.isEnabled(STRINGS[12], null) && increment != 0) {
            // Locks on this, the same monitor as the synchronized resetUnreadCount and
            // setUnReadMessageCnt, so count changes do not interleave.
            synchronized (this) {
                unReadMsgCnt = ConversationStore.getUnreadCount(type, targetId, targetAppKey) + increment;
                ContentValues values = new ContentValues();
                values.put(STRINGS[13], unReadMsgCnt);
                // The global counter moves by the increment before, and regardless of, the outcome
                // of the store update.
                cn.jpush.im.android.UnreadCounter.add(increment);
                updated = ConversationStore.getInstance().updateConversation(type, targetId, targetAppKey, values,
                        false);
            }
        }
        return updated;
    }

    /**
     * For single conversations it uses the cached user's display name; for group conversations it
     * uses the cached group name when non-empty. Any other case yields an empty string.
     */
    private String resolveTargetName() {
        String name = "";
        if (ConversationType.single == type) {
            UserInfoImpl user = UserInfoCache.getUserByName(targetId, targetAppKey);
            if (user != null)
                name = user.getDisplayName(false);
        } else if (ConversationType.group == type) {
            try {
                GroupInfo groupInfo = GroupInfoCache.get(Long.parseLong(targetId));
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName()))
                    name = groupInfo.getGroupName();
            } catch (NumberFormatException e) {
                // A group target id that does not parse as a long is logged, and the empty name is
                // returned.
                Logger.e(STRINGS[0], STRINGS[41]);
                return name;
            }
        }
        return name;
    }

    /**
     * Loads the known-id set on first use. Once it holds more than 500 ids, it keeps only the
     * elements from position 300 onward in the set's iteration order and asks RoamingDao to trim
     * the table to match. With 520 ids, 220 remain.
     */
    private void trimMsgIdSet() {
        if (msgIdSet == null)
            msgIdSet = RoamingDao.queryIds(roamingTable);
        if (500 < msgIdSet.size()) {
            Logger.d(STRINGS[0], new StringBuilder(STRINGS[27]).append(msgIdSet.size()).toString());
            List<Long> ids = new ArrayList<Long>(msgIdSet);
            List<Long> kept = ids.subList(300, ids.size());
            msgIdSet.retainAll(kept);
            RoamingDao.trimIds(roamingTable);
            Logger.d(STRINGS[0], new StringBuilder(STRINGS[28]).append(msgIdSet.size()).toString());
        }
    }

    /**
     * Trims first, which also guarantees the set is loaded. A new id is written to the roaming
     * table and the write's result is returned; a duplicate id returns null with no write.
     */
    public final AsyncResult<Long> addRoamMsgId(long msgId, long time) {
        trimMsgIdSet();
        return msgIdSet.add(msgId) ? RoamingDao.insertMsgId(msgId, time, roamingTable) : null;
    }

    /**
     * Builds an incoming message with read flag 0 and stores it. It needs non-null content and a
     * non-empty sender id; otherwise it logs both values and returns null. The unread count is
     * left alone; addIncoming handles that.
     */
    public final Message receiveMessage(MessageContent content, String fromName, String fromId, String fromAppKey,
            long createTime, long serverMsgId, String sourceAppKey) {
        MessageImpl message;
        if (!SdkGuard.isEnabled(STRINGS[37], null)) {
            message = null;
        } else if (content != null && !TextUtils.isEmpty(fromId)) {
            message = newMessage(MessageDirect.receive, content, fromName, fromId, fromAppKey, createTime,
                    serverMsgId, sourceAppKey, null);
            message.setReadFlag(0);
            storeMessage(message);
        } else {
            Logger.e(STRINGS[0], new StringBuilder(STRINGS[38]).append(content).append(STRINGS[36]).append(fromId)
                    .toString());
            message = null;
        }
        return message;
    }

    /**
     * Any non-zero unread value adds exactly one to the count, so unread 3 still adds 1; the
     * message is then stored as in the send path.
     */
    public final MessageImpl addIncoming(MessageImpl message, int unread) {
        if (unread != 0)
            addUnreadCount(1);
        return (MessageImpl) storeMessage(message);
    }

    public final String getMessageTable() {
        return messageTable;
    }

    /**
     * Bulk-writes roamed history. It returns null when the guard refuses, and otherwise the same
     * list it was given. Order: bump unread, write via MessageDao.roam, then promote newestMessage
     * to latest if it is not older. newestMessage is dereferenced unconditionally, so it must be
     * non-null. Events fire only from the callback after the write completes.
     */
    public final List<MessageImpl> roamMessages(final long uid, List<MessageImpl> roamList,
            final Collection<Long> serverIds, final Collection<Long> roamedIds, MessageImpl newestMessage,
            int unreadIncrement) {
        if (!SdkGuard.isEnabled(STRINGS[53], null)) {
            roamList = null;
        } else {
            addUnreadCount(unreadIncrement);
            AsyncResult roamResult = MessageDao.roam(uid, roamList, messageTable);
            if (newestMessage.getCreateTime() >= lastMsgDate)
                ConversationStore.getInstance().updateLatestMessage(type, targetId, targetAppKey, newestMessage);
            // Final copy so the anonymous callback can capture the list.
            final List<MessageImpl> roamedList = roamList;
            roamResult.map(new AsyncCallback<Void, Object>() {
                // Two-entry table for the callback's log tag (index 1) and message (index 0),
                // filled with keys 53, 31, 126, 110, 49 by position mod 5.
                private static final String[] STRINGS;

                // Decodes the obfuscated string table
                static {
                    String[] decoded = new String[2];
                    String encoded = "";
                    int state = -1;
                    String[] table = decoded;
                    int slot = 0;
                    decode:
                    while (true) {
                        char[] chars = encoded.toCharArray();
                        int length = chars.length;
                        int pos;
                        int phase;
                        if (length == 1) {
                            pos = 0;
                            phase = 0;
                        } else {
                            pos = 0;
                            phase = 1;
                        }
                        while (true) {
                            if (phase == 0) {
                                int index = pos;
                                char[] target = chars;
                                while (true) {
                                    char ch = target[pos];
                                    int key;
                                    switch (index % 5) {
                                        case 0:
                                            key = 53;
                                            break;
                                        case 1:
                                            key = 31;
                                            break;
                                        case 2:
                                            key = 126;
                                            break;
                                        case 3:
                                            key = 110;
                                            break;
                                        default:
                                            key = 49;
                                            break;
                                    }
                                    target[pos] = (char) (key ^ ch);
                                    pos = index + 1;
                                    if (length != 0) {
                                        break;
                                    }
                                    target = chars;
                                    index = pos;
                                    pos = length;
                                }
                                phase = 1;
                                continue;
                            }
                            if (length <= pos) {
                                String value = new String(chars).intern();
                                switch (state) {
                                    case 0:
                                        decoded[slot] = value;
                                        STRINGS = table;
                                        break decode;
                                    default:
                                        decoded[slot] = value;
                                        encoded = "";
                                        slot = 1;
                                        decoded = table;
                                        state = 0;
                                        continue decode;
                                }
                            }
                            phase = 0;
                        }
                    }
                }

                @Override
                public final Object apply(AsyncResult<Void> result) throws Exception {
                    // The uid captured at call time must still match the session. If the user
                    // changed before the write completed, the warning is logged and no ids are
                    // saved and no events are posted.
                    if (uid != ClientSession.getUid()) {
                        Logger.w(STRINGS[1], STRINGS[0]);
                    } else {
                        if (roamedList == null || roamedList.isEmpty()) {
                            AsyncResult.forResult(null);
                        } else {
                            // Loads the known-id set, trimming it if needed, before the roamed
                            // messages' ids are saved into the roaming table.
                            trimMsgIdSet();
                            RoamingDao.saveRoamedIds(LocalConversation.this, roamedList, roamingTable);
                        }
                        // The offline event carries only roamed messages whose server id is in
                        // serverIds. It is posted even when none match, as long as serverIds is
                        // non-empty and the roamed list is non-null.
                        if (!serverIds.isEmpty() && roamedList != null) {
                            List<Message> offlineMsgList = new ArrayList<Message>();
                            for (MessageImpl msg : roamedList) {
                                if (serverIds.contains(msg.getServerMessageId())) {
                                    offlineMsgList.add(msg);
                                }
                            }
                            EventBus.getDefault().post(new OfflineMessageEvent(LocalConversation.this,
                                    offlineMsgList));
                        }

                        // A refresh event with reason MSG_ROAMING_COMPLETE is posted whenever
                        // roamedIds is non-empty, independent of the offline event.
                        if (!roamedIds.isEmpty()) {
                            EventBus.getDefault().post(new ConversationRefreshEvent(LocalConversation.this,
                                    ConversationRefreshEvent.Reason.MSG_ROAMING_COMPLETE));
                        }
                    }
                    return null;
                }
            });
        }
        return roamList;
    }

    /**
     * Removes already-known server ids from the caller's set in place and returns that same set;
     * {5,6,7} with known {6} becomes {5,7}. A null or empty set is returned untouched after a
     * debug log.
     */
    public final Set<Long> excludeKnownIds(Set<Long> set) {
        if (set != null && !set.isEmpty()) {
            if (msgIdSet == null)
                msgIdSet = RoamingDao.queryIds(roamingTable);
            Logger.d(STRINGS[0], new StringBuilder(STRINGS[7]).append(targetId).append(STRINGS[6]).append(msgIdSet)
                    .toString());
            set.removeAll(msgIdSet);
        } else {
            Logger.d(STRINGS[0], STRINGS[5]);
        }
        return set;
    }

    /**
     * Changes only the in-memory field. Unlike setUnReadMessageCnt, it writes nothing to the store
     * or the global counter.
     */
    public final void setUnreadCount(int count) {
        unReadMsgCnt = count;
    }

    public final void setLastMsgDate(long date) {
        lastMsgDate = date;
    }

    public final void setLatestType(ContentType contentType) {
        latestType = contentType;
    }

    public final void setConversationType(ConversationType conversationType) {
        type = conversationType;
    }

    public final void setLatestMessage(Message message) {
        latestMessage = message;
    }

    public final void setTargetAppKey(String appKey) {
        targetAppKey = appKey;
    }

    /**
     * The in-memory time is set before the database write. On a SQLiteException it returns false,
     * but the object keeps the new time.
     */
    public final boolean updateMessageTime(Message message, long time) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[4], null)) {
            try {
                ((MessageImpl) message).setCreateTime(time);
                flag = MessageDao.updateTime(messageTable, message.getId(), time);
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Updates the content type, type name and content on the object, then persists the content. A
     * null message or content is logged and yields false.
     */
    public final boolean updateMessageContent(Message message, MessageContent content) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[22], null)) {
            try {
                if (message != null && content != null) {
                    ((MessageImpl) message).setContentType(content.getContentType());
                    ((MessageImpl) message).setContentTypeName(content.getContentType().toString());
                    ((MessageImpl) message).setContent(content);
                    flag = MessageDao.updateContent(messageTable, message.getId(), content);
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[23]).append(message).append(STRINGS[24])
                            .append(content).toString());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Sets the status in memory, then persists it. A null message or status is logged; an SQL
     * error returns false.
     */
    public final boolean updateMessageStatus(Message message, MessageStatus status) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[1], null)) {
            try {
                if (message != null && status != null) {
                    ((MessageImpl) message).setStatus(status);
                    flag = MessageDao.updateStatus(messageTable, message.getId(), status);
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[2]).append(message).append(STRINGS[3])
                            .append(status).toString());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Only positive server ids are accepted; 0 or negative is logged and returns false.
     */
    public final boolean updateMessageMsgId(Message message, Long serverMsgId) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[39], null)) {
            try {
                if (message != null && 0L < serverMsgId) {
                    ((MessageImpl) message).setServerMessageId(serverMsgId);
                    flag = MessageDao.updateMsgId(messageTable, message.getId(), serverMsgId);
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[2]).append(message).append(STRINGS[40])
                            .append(serverMsgId).toString());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns null when the guard refuses or the query throws.
     */
    public final Message getMessageById(long msgId) {
        MessageImpl message = null;
        if (SdkGuard.isEnabled(STRINGS[18], null)) {
            try {
                message = MessageDao.getById(msgId, getTargetInfo(), type, messageTable);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    public final String getRoamingTable() {
        return roamingTable;
    }

    /**
     * Like updateMessageContent, but it replaces only the content, leaving the type fields
     * unchanged, and discards the DAO result.
     */
    public final void saveMessageContent(Message message, MessageContent content) {
        if (SdkGuard.isEnabled(STRINGS[22], null))
            try {
                if (message != null && content != null) {
                    ((MessageImpl) message).setContent(content);
                    MessageDao.updateContent(messageTable, message.getId(), content);
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[23]).append(message).append(STRINGS[24])
                            .append(content).toString());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Same as updateMessageStatus without reporting the outcome.
     */
    public final void saveMessageStatus(Message message, MessageStatus status) {
        if (SdkGuard.isEnabled(STRINGS[1], null))
            try {
                if (message != null && status != null) {
                    ((MessageImpl) message).setStatus(status);
                    MessageDao.updateStatus(messageTable, message.getId(), status);
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[2]).append(message).append(STRINGS[3])
                            .append(status).toString());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Adds only to the in-memory set. Unlike addRoamMsgId, it neither loads the set nor writes the
     * roaming table.
     */
    public final void addMsgId(long msgId) {
        msgIdSet.add(msgId);
    }

    public final void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public final Message createLocationMessage(double latitude, double longitude, int scale, String address) {
        // Every create method wraps its payload in a content object and ends in
        // createSendMessageInternal, which stores the message.
        return createSendMessage(new LocationContent(latitude, longitude, scale, address));
    }

    @Override
    public final Message createSendCustomMessage(Map<? extends String, ? extends String> map) {
        return createSendCustomMessage(map, null);
    }

    @Override
    public final Message createSendCustomMessage(Map<? extends String, ? extends String> map, String fromName) {
        // The map's entries are copied into a fresh CustomContent before the shared send path
        // runs.
        CustomContent customContent = new CustomContent();
        customContent.setAllValues(map);
        return createSendMessage(customContent, fromName);
    }

    @Override
    public final Message createSendFileMessage(File file, String fileName) throws FileNotFoundException,
            JMFileSizeExceedException {
        return createSendFileMessage(file, fileName, null);
    }

    @Override
    public final Message createSendFileMessage(File file, String fileName, String fromName)
            throws FileNotFoundException, JMFileSizeExceedException {
        // The FileContent constructor may throw its declared exceptions before anything is stored.
        return createSendMessage(new FileContent(file, fileName), fromName);
    }

    @Override
    public final Message createSendImageMessage(File file) throws FileNotFoundException {
        return createSendImageMessage(file, null);
    }

    @Override
    public final Message createSendImageMessage(File file, String fromName) throws FileNotFoundException {
        return createSendMessage(new ImageContent(file), fromName);
    }

    @Override
    public final Message createSendMessage(MessageContent content) {
        return createSendMessage(content, null);
    }

    @Override
    public final Message createSendMessage(MessageContent content, String fromName) {
        return createSendMessage(content, null, fromName);
    }

    @Override
    public final Message createSendMessage(MessageContent content, List<UserInfo> atList, String fromName) {
        // The plain send path never sets atAll; only createSendMessageAtAllMember does.
        return createSendMessageInternal(content, atList, false, fromName);
    }

    @Override
    public final Message createSendMessageAtAllMember(MessageContent content, String fromName) {
        return createSendMessageInternal(content, null, true, fromName);
    }

    @Override
    public final Message createSendTextMessage(String text) {
        return createSendTextMessage(text, null);
    }

    @Override
    public final Message createSendTextMessage(String text, String fromName) {
        return createSendMessage(new TextContent(text), fromName);
    }

    @Override
    public final Message createSendVoiceMessage(File file, int duration) throws FileNotFoundException {
        return createSendVoiceMessage(file, duration, null);
    }

    @Override
    public final Message createSendVoiceMessage(File file, int duration, String fromName)
            throws FileNotFoundException {
        return createSendMessage(new VoiceContent(file, duration), fromName);
    }

    public final void setLatestText(String latestText) {
        this.latestText = latestText;
    }

    /**
     * On a successful delete, it also resets the unread count and clears the stored latest
     * message. A failed delete or an SQL error returns false with neither side effect.
     */
    @Override
    public final boolean deleteAllMessage() {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[42], null))
            try {
                boolean deleted = MessageDao.deleteAll(messageTable);
                if (deleted) {
                    resetUnreadCount();
                    ConversationStore.getInstance().updateLatestMessage(type, targetId, targetAppKey, null);
                }
                flag = deleted;
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        return flag;
    }

    /**
     * After a successful delete, the newest remaining message is re-read and stored as the
     * conversation's latest.
     */
    @Override
    public final boolean deleteMessage(int msgId) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[29], null)) {
            try {
                boolean deleted = MessageDao.deleteById(msgId, messageTable);
                if (deleted) {
                    MessageImpl msg = MessageDao.getLatest(getTargetInfo(), type, messageTable);
                    ConversationStore.getInstance().updateLatestMessage(type, targetId, targetAppKey, msg);
                }
                flag = deleted;
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The avatar is set only when the path names an existing file; a null or missing path clears
     * it.
     */
    public final void setAvatarPath(String path) {
        File file;
        if (path == null)
            avatar = null;
        else {
            file = new File(path);
            if (file.exists())
                avatar = file;
            else
                avatar = null;
        }
    }

    /**
     * Returns null when the guard refuses or the query throws.
     */
    @Override
    public final List<Message> getAllMessage() {
        List list = null;
        if (SdkGuard.isEnabled(STRINGS[30], null))
            try {
                list = MessageDao.getAll(new ArrayList(), getTargetInfo(), type, messageTable);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        return list;
    }

    @Override
    public final long getLastMsgDate() {
        return lastMsgDate;
    }

    /**
     * The cached latestMessage wins. Otherwise the newest stored row is read and stamped with a
     * freshly resolved target name.
     */
    @Override
    public final Message getLatestMessage() {
        Message message = null;
        if (SdkGuard.isEnabled(STRINGS[35], null)) {
            if (latestMessage != null) {
                message = latestMessage;
            } else {
                try {
                    MessageImpl latest = MessageDao.getLatest(getTargetInfo(), type, messageTable);
                    if (latest != null)
                        latest.setTargetName(resolveTargetName());
                    message = latest;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
        return message;
    }

    @Override
    public final String getLatestText() {
        return latestText;
    }

    @Override
    public final ContentType getLatestType() {
        return latestType;
    }

    @Override
    public final Message getMessage(int msgId) {
        MessageImpl message = null;
        if (SdkGuard.isEnabled(STRINGS[18], null)) {
            try {
                message = MessageDao.getByIndex(msgId, getTargetInfo(), type, messageTable);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Differs from getMessagesFromOldest only in the string-table argument passed to
     * MessageDao.query; both return null on refusal or SQL error.
     */
    @Override
    public final List<Message> getMessagesFromNewest(int offset, int limit) {
        List list = null;
        if (SdkGuard.isEnabled(STRINGS[43], null))
            try {
                list = MessageDao.query(new ArrayList(), STRINGS[44], offset, limit, getTargetInfo(), type, messageTable);
            } catch (SQLiteException e) {
                e.printStackTrace();
                list = null;
            }
        return list;
    }

    @Override
    public final List<Message> getMessagesFromOldest(int offset, int limit) {
        List list = null;
        if (SdkGuard.isEnabled(STRINGS[14], null))
            try {
                list = MessageDao.query(new ArrayList(), STRINGS[15], offset, limit, getTargetInfo(), type, messageTable);
            } catch (SQLiteException e) {
                e.printStackTrace();
                list = null;
            }
        return list;
    }

    /**
     * A null app key is logged and replaced in the return value only: single conversations fall
     * back to the app's own key, others to an empty string. The field stays null.
     */
    @Override
    public final String getTargetAppKey() {
        String key = targetAppKey;
        if (targetAppKey == null) {
            Logger.w(STRINGS[0], STRINGS[54]);
            if (ConversationType.single == type) {
                key = JCoreInterface.getAppKey();
            } else {
                key = "";
            }
        }
        return key;
    }

    @Override
    public final String getTargetId() {
        return targetId;
    }

    /**
     * Resolved once and then cached in targetInfo; the cache is read only when the guard allows.
     * On a cache miss, a placeholder with the target's id is stored and a lookup task is started.
     * Its callback later merges the fetched info into that same placeholder.
     */
    @Override
    public final Object getTargetInfo() {
        Object info = null;
        if (SdkGuard.isEnabled(STRINGS[32], null)) {
            if (targetInfo != null)
                return targetInfo;
            if (type == ConversationType.single) {
                targetInfo = UserInfoCache.getUserByName(targetId, targetAppKey);
                if (targetInfo == null) {
                    Logger.d(STRINGS[0], STRINGS[33]);
                    targetInfo = new UserInfoImpl();
                    ((UserInfoImpl) targetInfo).setUserName(targetId);
                    ((UserInfoImpl) targetInfo).setAppKey(targetAppKey);
                    GetUserInfoTask getUserInfoTask = new GetUserInfoTask(targetId, targetAppKey,
                            new ConversationUserInfoCallback(this), true, false);
                    getUserInfoTask.execute();
                }
            } else if (type == ConversationType.group) {
                // For group conversations, targetId must parse as a long; a parse failure is not
                // caught here.
                targetInfo = GroupInfoCache.get(Long.parseLong(targetId));
                if (targetInfo == null) {
                    targetInfo = new GroupInfoImpl();
                    ((GroupInfoImpl) targetInfo).setGroupId(Long.parseLong(targetId));
                    GetGroupInfoTask getGroupInfoTask = new GetGroupInfoTask(Long.parseLong(targetId),
                            new ConversationGroupInfoCallback(this), false);
                    getGroupInfoTask.execute();
                }
            } else {
                // Types other than single and group log a warning and return null without caching
                // anything.
                Logger.w(STRINGS[0], STRINGS[31]);
                return null;
            }
            info = targetInfo;
        }
        return info;
    }

    public final void setMessageTable(String messageTable) {
        this.messageTable = messageTable;
    }

    public final void setRoamingTable(String roamingTable) {
        this.roamingTable = roamingTable;
    }

    /**
     * The in-memory count is subtracted from the global counter; with unReadMsgCnt 4, the counter
     * drops by 4. The stored count is cleared, the field zeroed and this target evicted from
     * ConversationCache. Returns true whenever the guard allows.
     */
    @Override
    public final synchronized boolean resetUnreadCount() {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[34], null)) {
            int count = unReadMsgCnt;
            ConversationStore.getInstance().clearUnreadCount(type, targetId, targetAppKey);
            cn.jpush.im.android.UnreadCounter.add(-count);
            unReadMsgCnt = 0;
            cn.jpush.im.android.common.ConversationCache.getInstance().remove(targetId, targetAppKey);
            flag = true;
        }
        return flag;
    }

    /**
     * The callback goes to the guard so a refusal can be reported through it. A null message fails
     * the callback with code 871301; otherwise the server id, current uid and this conversation go
     * to RetractHelper.
     */
    @Override
    public final void retractMessage(Message message, BasicCallback callback) {
        if (SdkGuard.isEnabled(STRINGS[55], callback)) {
            if (message == null) {
                Logger.e(STRINGS[0], STRINGS[56]);
                SdkGuard.fail(callback, 871301, STRINGS[57]);
                return;
            }
            cn.jpush.im.android.helpers.RetractHelper.retract(cn.jpush.im.android.UnreadCounter.context,
                    message.getServerMessageId(), ClientSession.getUid(), this, message,
                    callback);
        }
    }

    /**
     * Negative counts are logged and rejected. Only after the store update succeeds does the
     * global counter move by the difference: previous 3, new 5 gives -3 then +5, a net +2. The
     * field is then updated.
     */
    @Override
    public final synchronized boolean setUnReadMessageCnt(int count) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[25], null)) {
            if (count < 0) {
                Logger.w(STRINGS[0], STRINGS[26]);
            } else {
                int previous = getUnReadMsgCnt();
                ContentValues values = new ContentValues();
                values.put(STRINGS[13], count);
                flag = ConversationStore.getInstance().updateConversation(type, targetId, targetAppKey, values, true);
                if (flag) {
                    cn.jpush.im.android.UnreadCounter.add(-previous);
                    cn.jpush.im.android.UnreadCounter.add(count);
                    unReadMsgCnt = count;
                }
            }
        }
        return flag;
    }

    @Override
    public final String toString() {
        // Builds a readable summary from table fragments and the type, target, latest text and
        // type, date, unread count, table name and app key.
        return new StringBuilder(STRINGS[48]).append(type).append(STRINGS[52]).append(targetId).append('\'')
                .append(STRINGS[50]).append(latestText).append('\'').append(STRINGS[46]).append(latestType)
                .append(STRINGS[47]).append(lastMsgDate).append(STRINGS[49]).append(unReadMsgCnt)
                .append(STRINGS[45]).append(messageTable).append('\'').append(STRINGS[51]).append(targetAppKey)
                .append('\'').append('}').toString();
    }

    @Override
    public final boolean updateMessageExtra(Message message, String key, Boolean value) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[11], null)) {
            try {
                if (message != null && message.getContent() != null && key != null && value != null) {
                    MessageImpl messageImpl = (MessageImpl) message;
                    messageImpl.getContent().setBooleanExtra(key, value);
                    flag = MessageDao.updateContent(messageTable, message.getId(), messageImpl.getContent());
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[10]).append(message).append(STRINGS[9])
                            .append(key).append(STRINGS[8]).append(value).toString());
                    flag = false;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public final boolean updateMessageExtra(Message message, String key, Number number) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[11], null)) {
            try {
                if (message != null && message.getContent() != null && key != null && number != null) {
                    MessageImpl messageImpl = (MessageImpl) message;
                    messageImpl.getContent().setNumberExtra(key, number);
                    flag = MessageDao.updateContent(messageTable, message.getId(), messageImpl.getContent());
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[10]).append(message).append(STRINGS[9])
                            .append(key).append(STRINGS[8]).append(number).toString());
                    flag = false;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public final boolean updateMessageExtra(Message message, String key, String value) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[11], null)) {
            try {
                if (message != null && message.getContent() != null && key != null && value != null) {
                    MessageImpl messageImpl = (MessageImpl) message;
                    messageImpl.getContent().setStringExtra(key, value);
                    flag = MessageDao.updateContent(messageTable, message.getId(), messageImpl.getContent());
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[10]).append(message).append(STRINGS[9])
                            .append(key).append(STRINGS[8]).append(value).toString());
                    flag = false;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public final boolean updateMessageExtras(Message message, Map<String, String> map) {
        boolean flag = false;
        if (SdkGuard.isEnabled(STRINGS[21], null)) {
            try {
                if (message != null && message.getContent() != null && map != null) {
                    MessageImpl messageImpl = (MessageImpl) message;
                    messageImpl.getContent().setExtras(map);
                    flag = MessageDao.updateContent(messageTable, message.getId(), messageImpl.getContent());
                } else {
                    Logger.e(STRINGS[0], new StringBuilder(STRINGS[20]).append(message).append(STRINGS[19])
                            .append(map).toString());
                    flag = false;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }
}
