/*
 * Stores and loads conversation rows, turning a LocalConversation into ContentValues and a cursor
 * row back into a LocalConversation. Every lookup and update uses the same key from buildKeyWhere
 * and buildKeyArgs: type and target id for groups, plus the app key for every other type.
 * createOrUpdateConversation is the main entry point. Under LOCK it finds or builds a
 * conversation, creates its message and roaming tables and fills its title, then writes the row
 * either on the caller thread or through the async chain that ends in ConversationDaoSaveCallback.
 * Reading a row can start background work: writing a missing single-chat app key, or fetching
 * group or user info that is not stored locally. The read helpers close each non-null cursor they
 * are given.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.GroupRecord;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.MessageImpl;
import cn.jpush.im.android.storage.sql.RoamingTableSql;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.message.SqlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationDao {
    /**
     * Positional text table used for column keys, SQL pieces and log messages throughout the
     * class; the static initializer fills it once, so every index used below must be below its
     * length of 58.
     */
    private static final String[] STRINGS;
    /**
     * Guards the find-then-create sequence in createOrUpdateConversation. Without it, two threads
     * could both miss the store lookup for the same target and both create tables and insert a
     * row.
     */
    private static final Object LOCK = new Object();

    /**
     * Runs the base query STRINGS[15] and returns the integer readCount takes from it. STRINGS[14]
     * and the where clause are appended only when where is non-empty, so a null or empty where
     * runs the base query with no filter. values bind the placeholders in where in order.
     */
    public static int countRows(String where, String[] values) {
        String sql = STRINGS[15];
        if (!TextUtils.isEmpty(where)) {
            sql = sql + STRINGS[14] + where;
        }

        return readCount(ConversationDb.rawQuery(sql, values));
    }

    /**
     * Returns -1 both for an empty target id and for one Long.parseLong rejects, logging either
     * case, so callers compare against -1 before using the id. For example "123" gives 123, while
     * "abc" or a number too large for a long gives -1.
     */
    private static long parseGroupId(String targetId) {
        long groupId = -1;
        try {
            if (!TextUtils.isEmpty(targetId)) {
                groupId = Long.parseLong(targetId);
            } else {
                Logger.e(STRINGS[7], STRINGS[18] + targetId);
            }
        } catch (NumberFormatException e) {
            Logger.e(STRINGS[7], STRINGS[17]);
        }
        return groupId;
    }

    /**
     * Builds the full column set for one conversation row: id, type, target, unread count, message
     * table, title and app key, plus the latest-message fields. createOrUpdateConversation uses it
     * for both the insert and the update.
     */
    private static ContentValues toContentValues(LocalConversation conversation) {
        ContentValues cv = new ContentValues();
        cv.put(STRINGS[51], conversation.getId());
        cv.put(STRINGS[0], conversation.getType().toString());
        cv.put(STRINGS[1], conversation.getTargetId());
        cv.put(STRINGS[13], conversation.getUnReadMsgCnt());
        cv.put(STRINGS[22], conversation.getMessageTable());
        cv.put(STRINGS[16], conversation.getTitle());
        cv.put(STRINGS[2], conversation.getTargetAppKey());

        // The avatar key is put only when the file exists on disk; otherwise the key is left out
        // of the values entirely rather than written as null.
        File avatarFile = conversation.getAvatarFile();
        if (null != avatarFile && avatarFile.exists()) {
            cv.put(STRINGS[3], avatarFile.getAbsolutePath());
        }

        // getLatestMessage returns a Message, and this cast requires it to be a MessageImpl; any
        // other implementation throws ClassCastException here.
        MessageImpl msg = (MessageImpl) conversation.getLatestMessage();
        // With no latest message, the type falls back to text, the text to an empty string, and
        // the timestamp to the conversation's own last message date. With a message, the timestamp
        // comes from its create time.
        if (null == msg) {
            cv.put(STRINGS[50], ContentType.text.toString());
            cv.put(STRINGS[48], "");
            cv.put(STRINGS[49], conversation.getLastMsgDate());
        } else {
            cv.put(STRINGS[50], msg.getContentType().toString());
            String text = "";
            // Only text content keeps its text here; every other type, prompts included, stores an
            // empty string. updateLatestMessage differs because it also keeps prompt text.
            if (msg.getContentType().compareTo(ContentType.text) == 0) {
                TextContent content = (TextContent) msg.getContent();
                text = content.getText();
                cv.put(STRINGS[48], text);
            } else {
                cv.put(STRINGS[48], "");
            }
            cv.put(STRINGS[49], msg.getCreateTime());
        }
        return cv;
    }

    /**
     * Shared async update path for updateLatestMessage, updateAvatarPath, updateTitle and
     * clearUnreadCount. It only updates a row matched by the type key and never inserts one. It
     * returns an already-completed false result, with nothing written, when SdkGuard.check fails
     * or when targetId or values is null.
     */
    protected static AsyncResult<Boolean> saveValues(final ConversationType type, final String targetId, final String targetAppKey, final ContentValues values) {
        if (!SdkGuard.check(STRINGS[21])) {
            return AsyncResult.forResult(false);
        }
        if (null == targetId || null == values) {
            Logger.w(STRINGS[7], STRINGS[20] + type + STRINGS[5] + targetId);
            return AsyncResult.forResult(false);
        }

        // The where clause and the argument array must come from the same type, so the number of
        // placeholders matches the number of arguments: two for a group, three for any other type.
        String where = buildKeyWhere(type);
        String[] args = buildKeyArgs(type, targetId, targetAppKey);

        return ConversationDb.updateAsync(STRINGS[8], values, where, args);
    }

    /**
     * Writes only the latest-message columns. For a null message it resets the type to text and
     * the text to empty but leaves the timestamp column untouched, unlike toContentValues, which
     * always writes a date. Text and prompt messages keep their text; all other types store an
     * empty string.
     */
    protected static AsyncResult<Boolean> updateLatestMessage(final ConversationType type, final String targetId, final String targetAppKey, final Message msg) {
        ContentValues values = new ContentValues();
        if (null == msg) {
            values.put(STRINGS[50], ContentType.text.toString());
            values.put(STRINGS[48], "");
        } else {
            values.put(STRINGS[50], msg.getContentType().toString());
            String text = "";
            if (ContentType.text == msg.getContentType()) {
                text = ((TextContent) msg.getContent()).getText();
            } else if (ContentType.prompt == msg.getContentType()) {
                text = ((PromptContent) msg.getContent()).getPromptText();
            }
            values.put(STRINGS[48], text);
            values.put(STRINGS[49], msg.getCreateTime());
        }
        return saveValues(type, targetId, targetAppKey, values);
    }

    /**
     * Writes the given path as-is, with none of the file-exists check that toContentValues
     * applies.
     */
    protected static AsyncResult<Boolean> updateAvatarPath(final ConversationType type, final String targetId, final String targetAppKey, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[3], avatarPath);
        return saveValues(type, targetId, targetAppKey, values);
    }

    /**
     * Returns null when SdkGuard.isEnabled fails, when type is null or when targetId is empty. If
     * the store already holds a matching conversation, that object is returned and nothing is
     * written. Otherwise a new conversation is built, its tables are created, and its row is
     * upserted either synchronously or asynchronously depending on writeAsync.
     */
    protected static LocalConversation createOrUpdateConversation(final ConversationType type, final String targetId, final String targetAppKey, final String displayName, final long messageTime, final boolean writeAsync) {
        if (!SdkGuard.isEnabled(STRINGS[42], null)) {
            return null;
        }

        if (type == null || TextUtils.isEmpty(targetId)) {
            Logger.e(STRINGS[7], STRINGS[35] + type + STRINGS[24] + targetId);
            return null;
        }

        String key = targetAppKey;
        // Only single chats get the current app key as a default. Group keys never include the app
        // key, so a group keeps whatever key was passed, even an empty one.
        if (ConversationType.single == type && TextUtils.isEmpty(key)) {
            key = JCoreInterface.getAppKey();
        }

        // The store lookup, table creation and row write all run under LOCK, so callers for the
        // same target are handled one at a time.
        synchronized (LOCK) {
            LocalConversation conversation = ConversationStore.getInstance().findOrLoadConversation(type, targetId, key);
            // Only a store miss creates anything. For an existing conversation, displayName and
            // messageTime are ignored and its stored title is kept.
            if (conversation == null) {
                conversation = new LocalConversation();
                conversation.setConversationType(type);
                conversation.setTargetId(targetId);
                conversation.setLastMsgDate(messageTime);
                conversation.setTargetAppKey(key);

                // Table suffixes are the decimal absolute value of a hash code: the message table
                // from getId(), and the roaming table from targetId concatenated with the app key.
                // For example, a hash of -5 gives the suffix "5". The roaming formula is repeated
                // in cursorToConversation and the two must stay identical, or loaded conversations
                // will point at a different roaming table.
                String idHash = String.valueOf(Math.abs(conversation.getId().hashCode()));
                String targetHash = String.valueOf(Math.abs((conversation.getTargetId() + conversation.getTargetAppKey()).hashCode()));
                conversation.setMessageTable(STRINGS[37] + idHash);
                conversation.setRoamingTable(STRINGS[36] + targetHash);
                Logger.d(STRINGS[7], STRINGS[38] + conversation.getRoamingTable());

                // The tables are created before the row is written, so a stored row always names
                // tables that this step has already tried to create.
                ConversationDb.execSql(STRINGS[39] + conversation.getMessageTable() + STRINGS[47]);
                ConversationDb.execSql(RoamingTableSql.create(conversation.getRoamingTable()));

                // The title, and for single chats the avatar path, is filled before
                // toContentValues runs, so the first stored row already carries them.
                fillConversationTitle(conversation, displayName);

                if (ConversationType.group == conversation.getType()) {
                    // Group target ids must parse as a long here; a non-numeric id throws
                    // NumberFormatException, unlike parseGroupId, which returns -1.
                    long groupId = Long.parseLong(conversation.getTargetId());
                    if (GroupSyncer.hasPendingEvent(groupId)) {
                        GroupRecord record = GroupSyncer.getPendingEvent(groupId);
                        // The pending event time is scaled by 1000 before it is used as the
                        // message timestamp. For example, 1700000 becomes 1700000000.
                        long messageTimestamp = 1000L * GroupSyncer.getPendingEventTime(groupId);
                        // The event is marked shown only when receiveMessage returns a message, so
                        // if that call returns null the event stays pending in GroupSyncer.
                        if (conversation.receiveMessage(record, "", STRINGS[44], "", messageTimestamp, 0L, "") != null) {
                            GroupSyncer.markEventShown(groupId);
                        }
                    }
                }

                // The async branch returns the conversation before its row is written, so callers
                // may hold a conversation whose row does not exist yet.
                if (writeAsync) {
                    ContentValues values = toContentValues(conversation);

                    ConversationType conversationType = conversation.getType();
                    String conversationTargetId = conversation.getTargetId();
                    String conversationAppKey = conversation.getTargetAppKey();
                    AsyncResult result;
                    // A guard failure or a null key part yields a completed false result. The save
                    // callback treats that the same as "row not found" and inserts.
                    if (!SdkGuard.check(STRINGS[45])) {
                        result = AsyncResult.forResult(false);
                    } else if (conversationType == null || conversationTargetId == null) {
                        Logger.w(STRINGS[7], STRINGS[40]
                                + conversationType + STRINGS[24] + conversationTargetId + STRINGS[25] + conversationAppKey);
                        result = AsyncResult.forResult(false);
                    } else {
                        String keyClause = buildKeyWhere(conversationType);
                        String[] args = buildKeyArgs(conversationType, conversationTargetId, conversationAppKey);
                        // This is the same query construction as countRows, run through
                        // rawQueryAsync instead of the blocking call.
                        String sql = STRINGS[15];
                        if (!TextUtils.isEmpty(keyClause)) {
                            sql = sql + STRINGS[14] + keyClause;
                        }
                        // The chain turns the cursor into an Integer count, then the count into a
                        // Boolean, which ConversationDaoSaveCallback reads to choose between
                        // update and insert. Each map step receives the previous step's result.
                        result = ConversationDb.rawQueryAsync(sql, args)
                                .map(new ConversationDaoCursorToCount())
                                .map(new ConversationDaoCountToExists());
                    }
                    // 已存在则更新，否则插入
                    result.then(new ConversationDaoSaveCallback(values, conversation));
                } else {
                    // The blocking branch makes the same update-or-insert decision on the caller
                    // thread while LOCK is still held.
                    ContentValues values = toContentValues(conversation);

                    final ConversationType conversationType = conversation.getType();
                    final String conversationTargetId = conversation.getTargetId();
                    final String conversationAppKey = conversation.getTargetAppKey();

                    // exists stays false when the guard fails or a key part is null, so those
                    // cases fall through to an insert, just as in the async branch.
                    boolean exists = false;
                    if (SdkGuard.check(STRINGS[46])) {
                        if (conversationType != null && conversationTargetId != null) {
                            int count = countRows(buildKeyWhere(conversationType), buildKeyArgs(conversationType, conversationTargetId, conversationAppKey));
                            exists = count > 0;
                        } else {
                            Logger.w(STRINGS[7], STRINGS[43] + conversationType + STRINGS[24]
                                    + conversationTargetId + STRINGS[25] + conversationAppKey);
                        }
                    }

                    // The update matches on the id column STRINGS[41], not on the type key, in the
                    // same way as the async save callback.
                    if (exists) {
                        ConversationDb.update(STRINGS[8],
                                values,
                                STRINGS[41],
                                new String[]{conversation.getId()});
                    } else {
                        ConversationDb.insert(STRINGS[8], values);
                    }
                }
            }

            return conversation;
        }
    }

    /**
     * Treats a zero id like a null type and returns null without querying. The id is written as a
     * decimal string and matched on type and target id only, the two-column form buildKeyWhere
     * uses for groups.
     */
    protected static LocalConversation findByTypeAndId(ConversationType type, long id) {
        if (type == null || 0L == id) {
            return null;
        }

        String where = SqlHelper.whereClause(new String[]{STRINGS[0], STRINGS[1]});
        return findConversation(where, new String[]{type.toString(), String.valueOf(id)});
    }

    /**
     * Default creation path: no display-name hint, the current time from SdkGuard.now() as the
     * last message date, and an async row write.
     */
    protected static LocalConversation getOrCreateConversation(final ConversationType type, final String targetId, final String targetAppKey){
        return createOrUpdateConversation(type, targetId, targetAppKey, null, SdkGuard.now(), true);
    }

    /**
     * Returns the type-plus-target clause for groups and the type-plus-target-plus-app-key clause
     * for every other type, including null. buildKeyArgs must keep the same branch and column
     * order.
     */
    private static String buildKeyWhere(ConversationType type) {
        return ConversationType.group == type
                ? SqlHelper.whereClause(new String[]{STRINGS[0], STRINGS[1]})
                : SqlHelper.whereClause(new String[]{STRINGS[0], STRINGS[1], STRINGS[2]});
    }

    /**
     * Reads only the STRINGS[22] column, the same key toContentValues fills from
     * getMessageTable(), so the returned strings are message table names. The list is empty when
     * there are no rows or the cursor is null.
     */
    public static List<String> getAllConversationIds() {
        return readConversationIds(ConversationDb.query(STRINGS[8], new String[]{STRINGS[22]}, null, null, null, null));
    }

    /**
     * Appends one converted conversation per row to the caller's list without clearing it, and
     * returns that same list. The raw List cast adds LocalConversation objects whatever T is, so
     * the list must be able to hold LocalConversation.
     */
    private static <T extends Conversation> List<T> readConversations(Cursor cursor, List<T> conversations) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    ((List) conversations).add(cursorToConversation(cursor));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return conversations;
    }

    /**
     * Loads every row with no filter, passing STRINGS[11] in the same position findConversation
     * uses, and converts each row through cursorToConversation with all its side effects.
     */
    protected static <T extends Conversation> List<T> getAllConversations(List<T> conversations) {
        return readConversations(ConversationDb.query(STRINGS[8], null, null, null, STRINGS[11], null), conversations);
    }

    /**
     * Chooses a title in priority order. For a single chat with a stored user: hint, note name,
     * nickname, then target id. For a single chat with no stored user: hint, then target id. For a
     * group: hint, cached group name, titleFor when the group is cached but has no name, then
     * target id. Other types get no title. For example, a known user with no hint, an empty note
     * name and nickname "Bo" gets "Bo".
     */
    private static void fillConversationTitle(LocalConversation conversation, String hint) {
        ConversationType type = conversation.getType();
        String userName = conversation.getTargetId();
        String targetAppKey = conversation.getTargetAppKey();

        if (ConversationType.single == type) {
            UserInfo dbUser = UserDao.getUserByNameAndKey(userName, targetAppKey);
            if (null != dbUser) {
                if (!TextUtils.isEmpty(hint)) {
                    Logger.d(STRINGS[7], STRINGS[27] + hint);
                    conversation.setTitle(hint);
                }
                else if (!TextUtils.isEmpty(dbUser.getNotename())) {
                    Logger.d(STRINGS[7], STRINGS[34] + dbUser.getNotename());
                    conversation.setTitle(dbUser.getNotename());
                } else if (!TextUtils.isEmpty(dbUser.getNickname())) {
                    Logger.d(STRINGS[7], STRINGS[30] + dbUser.getNickname());
                    conversation.setTitle(dbUser.getNickname());
                } else {
                    Logger.d(STRINGS[7], STRINGS[33]);
                    conversation.setTitle(userName);
                }

                // The user's avatar path is copied only for a stored user whose avatar file exists
                // on disk; other cases leave the conversation's avatar as it was.
                File avatarFile = dbUser.getAvatarFile();
                if (null != avatarFile && avatarFile.exists()) {
                    Logger.d(STRINGS[7], STRINGS[32] + avatarFile.getAbsolutePath());
                    conversation.setAvatarPath(avatarFile.getAbsolutePath());
                }
            } else {
                if (!TextUtils.isEmpty(hint)) {
                    Logger.d(STRINGS[7], STRINGS[27] + hint);
                    conversation.setTitle(hint);
                } else {
                    Logger.d(STRINGS[7], STRINGS[31]);
                    conversation.setTitle(userName);
                }
            }
        } else if (ConversationType.group == type) {
            // As in createOrUpdateConversation, a non-numeric group target id throws here.
            long groupId = Long.parseLong(conversation.getTargetId());
            GroupInfo groupInfo = GroupInfoCache.get(groupId);
            if (!TextUtils.isEmpty(hint)) {
                Logger.d(STRINGS[7], STRINGS[27] + hint);
                conversation.setTitle(hint);
            } else if (null != groupInfo && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                Logger.d(STRINGS[7], STRINGS[26] + groupInfo.getGroupName());
                conversation.setTitle(groupInfo.getGroupName());
            } else {
                if (null != groupInfo) {
                    Logger.d(STRINGS[7], STRINGS[28]);
                    // hint is always null or empty at this point, because a non-empty hint was
                    // already taken by the first branch.
                    conversation.setTitle(GroupInfoCache.titleFor(groupId, hint));
                } else {
                    Logger.d(STRINGS[7], STRINGS[29]);
                    conversation.setTitle(userName);
                }
            }
        }
    }

    /**
     * Returns 0 when no row matches, because readUnreadCount starts at 0 and returns that when the
     * cursor has no rows.
     */
    protected static int getUnreadCount(ConversationType type, String targetId, String targetAppKey) {
        return readUnreadCount(ConversationDb.query(STRINGS[8], new String[]{STRINGS[13]}, buildKeyWhere(type), buildKeyArgs(type, targetId, targetAppKey), null, null));
    }

    protected static AsyncResult<Boolean> updateTitle(final ConversationType type, final String targetId, final String targetAppKey, final String title) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[16], title);
        return saveValues(type, targetId, targetAppKey, values);
    }

    /**
     * Converts the row the cursor currently points at and does not move or close the cursor.
     * Missing columns or unknown type or content-type names make the lookups or valueOf calls
     * throw. Besides building the object, it may start an async app-key write and a remote info
     * fetch.
     */
    private static LocalConversation cursorToConversation(Cursor cursor) {
        LocalConversation conversation = null;

        if (cursor != null) {
            String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[1]));
            ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[0])));

            conversation = new LocalConversation();
            conversation.setId(cursor.getString(cursor.getColumnIndex(STRINGS[51])));
            conversation.setTargetId(targetId);
            conversation.setConversationType(type);
            conversation.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[50]))));
            conversation.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[48])));
            conversation.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[49])));
            conversation.setUnreadCount(cursor.getInt(cursor.getColumnIndex(STRINGS[13])));
            conversation.setMessageTable(cursor.getString(cursor.getColumnIndex(STRINGS[22])));

            String conversationTitle = cursor.getString(cursor.getColumnIndex(STRINGS[16]));
            String avatarPath = cursor.getString(cursor.getColumnIndex(STRINGS[3]));
            // An empty stored title is recomputed from the user or group data. A stored title is
            // used together with the stored avatar path, so the avatar column is read into the
            // object only when the title is present.
            if (TextUtils.isEmpty(conversationTitle)) {
                fillConversationTitle(conversation, null);
            } else {
                conversation.setTitle(conversationTitle);
                conversation.setAvatarPath(avatarPath);
            }

            // 补全单聊会话缺失的 appkey
            String targetAppKey = cursor.getString(cursor.getColumnIndex(STRINGS[2]));
            // A single-chat row with an empty app key gets the current app key in memory at once,
            // and its row is updated in the background. That update matches on type and target id
            // only, because the stored key is empty and would not match a three-column key. The
            // write is not awaited.
            if (TextUtils.isEmpty(targetAppKey) && type == ConversationType.single) {
                targetAppKey = JCoreInterface.getAppKey();
                conversation.setTargetAppKey(JCoreInterface.getAppKey());
                if (!SdkGuard.check(STRINGS[53])) {
                    AsyncResult.forResult(false);
                } else if (targetId == null) {
                    Logger.w(STRINGS[7], STRINGS[55]);
                    AsyncResult.forResult(false);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(STRINGS[2], JCoreInterface.getAppKey());
                    ConversationDb.updateAsync(STRINGS[8],
                            values,
                            SqlHelper.whereClause(new String[]{STRINGS[0], STRINGS[1]}),
                            new String[]{ConversationType.single.toString(), targetId});
                }
            } else {
                conversation.setTargetAppKey(targetAppKey);
            }
            // 本地没有群或用户信息时重新获取
            if (type == ConversationType.group) {
                // Group info is fetched only for a parsable id, not -1, that is missing from
                // GroupInfoCache. This avoids a network call for every loaded group.
                final long gid = parseGroupId(targetId);
                if (-1L != gid && !GroupInfoCache.contains(gid)) {
                    Logger.d(STRINGS[7], STRINGS[57]);
                    JMessageClient.getGroupInfo(gid, new ConversationDaoGroupInfoCallback());
                }
            } else {
                // This branch covers every non-group type, not only single chats. The fetch uses
                // the app key resolved above, and the callback keeps that key for its reload.
                if (!UserDao.existsUser(targetId, targetAppKey)) {
                    Logger.d(STRINGS[7], STRINGS[52]);
                    JMessageClient.getUserInfo(targetId, targetAppKey, new ConversationDaoUserInfoCallback(targetAppKey));
                }
            }
            // Must use the same formula as createOrUpdateConversation: absolute hash of targetId
            // plus app key. The app key is set just above, so the defaulted key takes part in the
            // hash.
            String targetHash = String.valueOf(Math.abs((conversation.getTargetId() + conversation.getTargetAppKey()).hashCode()));
            conversation.setRoamingTable(STRINGS[36] + targetHash);
            Logger.d(STRINGS[7], STRINGS[56] + conversation.getRoamingTable());
            Logger.d(STRINGS[7], STRINGS[54] + conversation);
        }
        return conversation;
    }

    /**
     * Returns null when the guard fails or nothing matches; when several rows match, only the
     * first is converted.
     */
    private static LocalConversation findConversation(String where, String[] args) {
        if (!SdkGuard.check(STRINGS[12])) {
            return null;
        }
        return readFirstConversation(ConversationDb.query(STRINGS[8], null, where, args, STRINGS[11], null));
    }

    /**
     * Blocking counterpart of saveValues, with the same guards and the same type key. It logs the
     * values and returns ConversationDb.update's result instead of an AsyncResult.
     */
    protected static boolean updateConversation(final ConversationType type, final String targetId, final String targetAppKey, final ContentValues values) {
        if (!SdkGuard.check(STRINGS[21])) {
            return false;
        }
        if (null == targetId || null == values) {
            Logger.w(STRINGS[7], STRINGS[20] + type + STRINGS[5] + targetId);
            return false;
        }

        String where = buildKeyWhere(type);
        String[] args = buildKeyArgs(type, targetId, targetAppKey);

        Logger.d(STRINGS[7], STRINGS[19] + values);

        return ConversationDb.update(STRINGS[8], values, where, args);
    }

    /**
     * Async reset of the unread column to 0 through saveValues; like every saveValues caller, it
     * never creates a missing row.
     */
    protected static AsyncResult<Boolean> clearUnreadCount(final ConversationType type, final String targetId, final String targetAppKey) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[13], 0);
        return saveValues(type, targetId, targetAppKey, values);
    }

    /**
     * Returns a completed false result for a null type or target id. Otherwise it deletes by the
     * type key asynchronously, then drops the message table only when the delete reported true and
     * messageTable is non-null, so a failed delete keeps the table.
     */
    static AsyncResult<Boolean> deleteConversation(final ConversationType type, final String targetId, final String targetAppKey, final String messageTable) {
        if (type == null || targetId == null) {
            Logger.w(STRINGS[7], STRINGS[6] + type + STRINGS[5] + targetId + STRINGS[4] + targetAppKey);
            return AsyncResult.forResult(false);
        }
        return ConversationDb
                .deleteAsync(STRINGS[8], buildKeyWhere(type), buildKeyArgs(type, targetId, targetAppKey))
                .map(new AsyncCallback() {
                    @Override
                    public Object apply(AsyncResult task) throws Exception {
                        if ((Boolean) task.getResult() && messageTable != null) {
                            MessageDao.dropTable(messageTable);
                        }
                        return true;
                    }
                });
    }

    /**
     * Walks every row and keeps the value from the last one; it returns 0 for a null or empty
     * cursor. The type key normally matches one row, so this is that row's count.
     */
    private static int readUnreadCount(Cursor cursor) {
        int unreadCount = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex(STRINGS[13]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return unreadCount;
    }

    /**
     * Only null type or targetId are rejected; an empty targetId still runs the query. A null app
     * key for a non-group type is passed on as a query argument.
     */
    protected static LocalConversation findConversationByTarget(ConversationType type, String targetId, String targetAppKey) {
        if (type == null || targetId == null) {
            Logger.w(STRINGS[7], STRINGS[23] + type + STRINGS[24] + targetId + STRINGS[25] + targetAppKey);
            return null;
        }

        String where = buildKeyWhere(type);
        String args[] = buildKeyArgs(type, targetId, targetAppKey);

        return findConversation(where, args);
    }

    /**
     * Converts only the first row; any others are ignored. The cursor is closed in all non-null
     * cases, even if the conversion throws.
     */
    private static LocalConversation readFirstConversation(Cursor cursor) {
        LocalConversation conversation = null;

        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    conversation = cursorToConversation(cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return conversation;
    }

    private static List<String> readConversationIds(Cursor cursor) {
        List<String> conversationIds = new ArrayList<String>();

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    conversationIds.add(cursor.getString(cursor.getColumnIndex(STRINGS[22])));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return conversationIds;
    }

    /**
     * Argument order is type, target id, then app key, matching buildKeyWhere's column order. For
     * example, group "123" gives two arguments ending in "123", while single "alice" with key "k"
     * gives three ending in "alice" and "k".
     */
    private static String[] buildKeyArgs(ConversationType type, String targetId, String targetAppKey) {
        return ConversationType.group == type
                ? new String[]{type.toString(), targetId}
                : new String[]{type.toString(), targetId, targetAppKey};
    }

    /**
     * Reads the integer column STRINGS[9] and keeps the last row's value; it returns 0 for a null
     * or empty cursor and logs the final value. It is package-visible, so other classes in this
     * package can call it.
     */
    static int readCount(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[9]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.d(STRINGS[7], STRINGS[10] + count);
        return count;
    }

    static {
        // Fills the 58 STRINGS slots in a single labeled loop. Each pass transforms the current
        // text, stores it in the next slot, and advances a state counter until the last slot is
        // written.
        byte str_idx__ = 0;
        String[] strings__ = new String[58];
        String string__ = "";
        int emitLast__ = -1;
        decode:
        for (; ; ) {
            char chars[] = string__.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int m = 0;
                // The key depends on the character position mod 5. For example, index 7 gives 7 %
                // 5 = 2, so that character is XORed with 71, and index 10 wraps back to 82.
                switch (i % 5) {
                    case 0:
                        m = 82;
                        break;
                    case 1:
                        m = 56;
                        break;
                    case 2:
                        m = 71;
                        break;
                    case 3:
                        m = 55;
                        break;
                    default:
                        m = 8;
                        break;
                }
                chars[i] = (char) (chars[i] ^ m);
            }
            string__ = new String(chars).intern();
            // State k stores into slot k + 1, starting with state -1 for slot 0. State 56 writes
            // slot 57 and leaves the loop with break decode.
            switch (emitLast__) {
                case -1:
                    strings__[str_idx__] = string__;
                    str_idx__ = 1;
                    string__ = "";
                    emitLast__ = 0;
                    break;
                case 0:
                    strings__[str_idx__] = string__;
                    str_idx__ = 2;
                    string__ = "";
                    emitLast__ = 1;
                    break;
                case 1:
                    strings__[str_idx__] = string__;
                    str_idx__ = 3;
                    string__ = "";
                    emitLast__ = 2;
                    break;
                case 2:
                    strings__[str_idx__] = string__;
                    str_idx__ = 4;
                    string__ = "";
                    emitLast__ = 3;
                    break;
                case 3:
                    strings__[str_idx__] = string__;
                    str_idx__ = 5;
                    string__ = "";
                    emitLast__ = 4;
                    break;
                case 4:
                    strings__[str_idx__] = string__;
                    str_idx__ = 6;
                    string__ = "";
                    emitLast__ = 5;
                    break;
                case 5:
                    strings__[str_idx__] = string__;
                    str_idx__ = 7;
                    string__ = "";
                    emitLast__ = 6;
                    break;
                case 6:
                    strings__[str_idx__] = string__;
                    str_idx__ = 8;
                    string__ = "";
                    emitLast__ = 7;
                    break;
                case 7:
                    strings__[str_idx__] = string__;
                    str_idx__ = 9;
                    string__ = "";
                    emitLast__ = 8;
                    break;
                case 8:
                    strings__[str_idx__] = string__;
                    str_idx__ = 10;
                    string__ = "";
                    emitLast__ = 9;
                    break;
                case 9:
                    strings__[str_idx__] = string__;
                    str_idx__ = 11;
                    string__ = "";
                    emitLast__ = 10;
                    break;
                case 10:
                    strings__[str_idx__] = string__;
                    str_idx__ = 12;
                    string__ = "";
                    emitLast__ = 11;
                    break;
                case 11:
                    strings__[str_idx__] = string__;
                    str_idx__ = 13;
                    string__ = "";
                    emitLast__ = 12;
                    break;
                case 12:
                    strings__[str_idx__] = string__;
                    str_idx__ = 14;
                    string__ = "";
                    emitLast__ = 13;
                    break;
                case 13:
                    strings__[str_idx__] = string__;
                    str_idx__ = 15;
                    string__ = "";
                    emitLast__ = 14;
                    break;
                case 14:
                    strings__[str_idx__] = string__;
                    str_idx__ = 16;
                    string__ = "";
                    emitLast__ = 15;
                    break;
                case 15:
                    strings__[str_idx__] = string__;
                    str_idx__ = 17;
                    string__ = "";
                    emitLast__ = 16;
                    break;
                case 16:
                    strings__[str_idx__] = string__;
                    str_idx__ = 18;
                    string__ = "";
                    emitLast__ = 17;
                    break;
                case 17:
                    strings__[str_idx__] = string__;
                    str_idx__ = 19;
                    string__ = "";
                    emitLast__ = 18;
                    break;
                case 18:
                    strings__[str_idx__] = string__;
                    str_idx__ = 20;
                    string__ = "";
                    emitLast__ = 19;
                    break;
                case 19:
                    strings__[str_idx__] = string__;
                    str_idx__ = 21;
                    string__ = "";
                    emitLast__ = 20;
                    break;
                case 20:
                    strings__[str_idx__] = string__;
                    str_idx__ = 22;
                    string__ = "";
                    emitLast__ = 21;
                    break;
                case 21:
                    strings__[str_idx__] = string__;
                    str_idx__ = 23;
                    string__ = "";
                    emitLast__ = 22;
                    break;
                case 22:
                    strings__[str_idx__] = string__;
                    str_idx__ = 24;
                    string__ = "";
                    emitLast__ = 23;
                    break;
                case 23:
                    strings__[str_idx__] = string__;
                    str_idx__ = 25;
                    string__ = "";
                    emitLast__ = 24;
                    break;
                case 24:
                    strings__[str_idx__] = string__;
                    str_idx__ = 26;
                    string__ = "";
                    emitLast__ = 25;
                    break;
                case 25:
                    strings__[str_idx__] = string__;
                    str_idx__ = 27;
                    string__ = "";
                    emitLast__ = 26;
                    break;
                case 26:
                    strings__[str_idx__] = string__;
                    str_idx__ = 28;
                    string__ = "";
                    emitLast__ = 27;
                    break;
                case 27:
                    strings__[str_idx__] = string__;
                    str_idx__ = 29;
                    string__ = "";
                    emitLast__ = 28;
                    break;
                case 28:
                    strings__[str_idx__] = string__;
                    str_idx__ = 30;
                    string__ = "";
                    emitLast__ = 29;
                    break;
                case 29:
                    strings__[str_idx__] = string__;
                    str_idx__ = 31;
                    string__ = "";
                    emitLast__ = 30;
                    break;
                case 30:
                    strings__[str_idx__] = string__;
                    str_idx__ = 32;
                    string__ = "";
                    emitLast__ = 31;
                    break;
                case 31:
                    strings__[str_idx__] = string__;
                    str_idx__ = 33;
                    string__ = "";
                    emitLast__ = 32;
                    break;
                case 32:
                    strings__[str_idx__] = string__;
                    str_idx__ = 34;
                    string__ = "";
                    emitLast__ = 33;
                    break;
                case 33:
                    strings__[str_idx__] = string__;
                    str_idx__ = 35;
                    string__ = "";
                    emitLast__ = 34;
                    break;
                case 34:
                    strings__[str_idx__] = string__;
                    str_idx__ = 36;
                    string__ = "";
                    emitLast__ = 35;
                    break;
                case 35:
                    strings__[str_idx__] = string__;
                    str_idx__ = 37;
                    string__ = "";
                    emitLast__ = 36;
                    break;
                case 36:
                    strings__[str_idx__] = string__;
                    str_idx__ = 38;
                    string__ = "";
                    emitLast__ = 37;
                    break;
                case 37:
                    strings__[str_idx__] = string__;
                    str_idx__ = 39;
                    string__ = "";
                    emitLast__ = 38;
                    break;
                case 38:
                    strings__[str_idx__] = string__;
                    str_idx__ = 40;
                    string__ = "";
                    emitLast__ = 39;
                    break;
                case 39:
                    strings__[str_idx__] = string__;
                    str_idx__ = 41;
                    string__ = "";
                    emitLast__ = 40;
                    break;
                case 40:
                    strings__[str_idx__] = string__;
                    str_idx__ = 42;
                    string__ = "";
                    emitLast__ = 41;
                    break;
                case 41:
                    strings__[str_idx__] = string__;
                    str_idx__ = 43;
                    string__ = "";
                    emitLast__ = 42;
                    break;
                case 42:
                    strings__[str_idx__] = string__;
                    str_idx__ = 44;
                    string__ = "";
                    emitLast__ = 43;
                    break;
                case 43:
                    strings__[str_idx__] = string__;
                    str_idx__ = 45;
                    string__ = "";
                    emitLast__ = 44;
                    break;
                case 44:
                    strings__[str_idx__] = string__;
                    str_idx__ = 46;
                    string__ = "";
                    emitLast__ = 45;
                    break;
                case 45:
                    strings__[str_idx__] = string__;
                    str_idx__ = 47;
                    string__ = "";
                    emitLast__ = 46;
                    break;
                case 46:
                    strings__[str_idx__] = string__;
                    str_idx__ = 48;
                    string__ = "";
                    emitLast__ = 47;
                    break;
                case 47:
                    strings__[str_idx__] = string__;
                    str_idx__ = 49;
                    string__ = "";
                    emitLast__ = 48;
                    break;
                case 48:
                    strings__[str_idx__] = string__;
                    str_idx__ = 50;
                    string__ = "";
                    emitLast__ = 49;
                    break;
                case 49:
                    strings__[str_idx__] = string__;
                    str_idx__ = 51;
                    string__ = "";
                    emitLast__ = 50;
                    break;
                case 50:
                    strings__[str_idx__] = string__;
                    str_idx__ = 52;
                    string__ = "";
                    emitLast__ = 51;
                    break;
                case 51:
                    strings__[str_idx__] = string__;
                    str_idx__ = 53;
                    string__ = "";
                    emitLast__ = 52;
                    break;
                case 52:
                    strings__[str_idx__] = string__;
                    str_idx__ = 54;
                    string__ = "";
                    emitLast__ = 53;
                    break;
                case 53:
                    strings__[str_idx__] = string__;
                    str_idx__ = 55;
                    string__ = "";
                    emitLast__ = 54;
                    break;
                case 54:
                    strings__[str_idx__] = string__;
                    str_idx__ = 56;
                    string__ = "";
                    emitLast__ = 55;
                    break;
                case 55:
                    strings__[str_idx__] = string__;
                    str_idx__ = 57;
                    string__ = "";
                    emitLast__ = 56;
                    break;
                case 56:
                    strings__[str_idx__] = string__;
                    break decode;
            }
        }
        // The field is assigned only after every slot is set, so no method sees a partly filled
        // table.
        STRINGS = strings__;
    }
}
