/*
 * Every method passes the conversation's table name through open first, which quotes it and
 * creates the table when missing, so no caller creates tables itself. Inserts write the whole
 * message JSON plus separate columns for server id, time, direction, status, content type and
 * content. The update methods change only those columns. On reading, toMessage rebuilds a
 * MessageImpl from the JSON and then overwrites those fields from the columns, so the latest
 * column values win. Reads go through query or rawQuery cursors that read closes.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.conversation.MessageImpl;
import cn.jpush.im.android.message.JsonUtils;
import cn.jpush.im.android.task.AsyncResult;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation, in a table of their own named by LocalConversation.getMessageTable() (quoted, as
 * the name may begin with a digit). A row keeps the message's JSON and, apart, what changes after it is stored.
 */
public final class MessageDao {
    /**
     * _id is the row id; its value is the message's local id, which getByIndex, the update methods
     * and deleteById match on.
     */
    private static final String ID = "_id";
    private static final String SERVER_ID = "server_id";
    private static final String CREATE_TIME = "create_time";
    private static final String DIRECT = "direct";
    private static final String STATUS = "status";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT = "content";
    private static final String JSON = "json";

    /** the quoted table name, the table created if it is not there yet */
    private static String open(String table) {
        // Embedded double quotes are doubled and the name is wrapped in quotes, so a table named
        // 12"a becomes "12""a" and is read as one identifier.
        String name = '"' + table.replace("\"", "\"\"") + '"';
        // Runs before every read and write. If the create is refused, ConversationDb logs it and
        // the name is still returned, so the following statement fails on its own.
        ConversationDb.execSql("CREATE TABLE IF NOT EXISTS " + name + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SERVER_ID + " INTEGER, " + CREATE_TIME + " INTEGER, " + DIRECT + " TEXT, " + STATUS + " TEXT, "
                + CONTENT_TYPE + " TEXT, " + CONTENT + " TEXT, " + JSON + " TEXT)");
        return name;
    }

    /** stores the message and gives it the new row's id */
    public static long insert(MessageImpl message, String table) {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, message.getServerMessageId());
        values.put(CREATE_TIME, message.getCreateTime());
        // Enums are stored as their String.valueOf text and read back with valueOf, so renaming an
        // enum constant leaves older rows unreadable.
        values.put(DIRECT, String.valueOf(message.getDirect()));
        values.put(STATUS, String.valueOf(message.getStatus()));
        values.put(CONTENT_TYPE, String.valueOf(message.getContentType()));
        // A null content is stored as SQL NULL, which toMessage reads back as null content.
        values.put(CONTENT, message.getContent() == null ? null : message.getContent().toJson());
        values.put(JSON, message.toJson());
        long id = ConversationDb.insert(open(table), values);
        // Only a positive row id is copied to the message; a refused insert gives -1, and the
        // message keeps the id it had.
        if (id > 0) {
            // The cast keeps the low 32 bits, so the local id matches the row only while row ids
            // stay within Integer.MAX_VALUE.
            message.setId((int) id);
        }
        return id;
    }

    /** stores messages fetched from the server (roaming) of the user uid, in one transaction */
    public static AsyncResult<Void> roam(long uid, final List<MessageImpl> messages, final String table) {
        return ConversationDb.runInTransaction(new ConversationDb.Transaction() {
            @Override
            public AsyncResult<Void> execute() {
                // A refused insert is caught inside ConversationDb.insert and does not roll back
                // the others; only an exception escaping this loop does.
                for (MessageImpl message : messages) {
                    insert(message, table);
                }
                // runInTransaction does not look at this return value, so null is enough.
                return null;
            }
        });
    }

    private static boolean update(String table, int msgId, ContentValues values) {
        // Matches on the local id; returns false when no row has that id or the update is refused.
        return ConversationDb.update(open(table), values, ID + "=?", new String[]{String.valueOf(msgId)});
    }

    public static boolean updateTime(String table, int msgId, long time) {
        ContentValues values = new ContentValues();
        values.put(CREATE_TIME, time);
        return update(table, msgId, values);
    }

    public static boolean updateContent(String table, int msgId, MessageContent content) {
        ContentValues values = new ContentValues();
        // Type and content are written together, so toMessage parses the content with the type it
        // was stored with.
        values.put(CONTENT_TYPE, content.getContentType().toString());
        values.put(CONTENT, content.toJson());
        return update(table, msgId, values);
    }

    public static boolean updateStatus(String table, int msgId, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status.toString());
        return update(table, msgId, values);
    }

    public static boolean updateMsgId(String table, int msgId, Long serverMsgId) {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, serverMsgId);
        return update(table, msgId, values);
    }

    public static boolean deleteById(int msgId, String table) {
        // The delete runs at once; only Boolean.TRUE, meaning at least one row was removed, gives
        // true.
        return Boolean.TRUE.equals(ConversationDb.deleteAsync(open(table), ID + "=?",
                new String[]{String.valueOf(msgId)}).getResult());
    }

    public static boolean deleteAll(String table) {
        // A null where removes every row but keeps the table.
        return Boolean.TRUE.equals(ConversationDb.deleteAsync(open(table), null, null).getResult());
    }

    static void dropTable(String table) {
        // open quotes the name; if the table is missing, it is created first and then dropped.
        ConversationDb.execSql("DROP TABLE IF EXISTS " + open(table));
    }

    /** the message by its server id */
    public static MessageImpl getById(long serverMsgId, Object targetInfo, ConversationType type, String table) {
        // Only one row is read even if several share the server id, and no ORDER BY decides which
        // one.
        return first(ConversationDb.query(open(table), null, SERVER_ID + "=?",
                new String[]{String.valueOf(serverMsgId)}, null, "1"), targetInfo, type);
    }

    /** the message by its local id */
    public static MessageImpl getByIndex(int msgId, Object targetInfo, ConversationType type, String table) {
        return first(ConversationDb.query(open(table), null, ID + "=?", new String[]{String.valueOf(msgId)}, null,
                "1"), targetInfo, type);
    }

    /** the newest message */
    public static MessageImpl getLatest(Object targetInfo, ConversationType type, String table) {
        // Newest by create time; among rows with the same time, the higher local id, the later
        // insert, comes first.
        return first(ConversationDb.query(open(table), null, null, null, CREATE_TIME + " DESC, " + ID + " DESC", "1"),
                targetInfo, type);
    }

    public static List getAll(List out, Object targetInfo, ConversationType type, String table) {
        return read(ConversationDb.query(open(table), null, null, null, null, null), out, targetInfo, type);
    }

    /** limit messages from offset in the given order (stored order when it is empty) */
    public static List query(List out, String order, int offset, int limit, Object targetInfo, ConversationType type,
            String table) {
        // SQLite accepts "offset,count" as a LIMIT, so offset 20 and limit 10 give "20,10", the
        // 21st to 30th rows.
        return read(ConversationDb.query(open(table), null, null, null, order, offset + "," + limit), out, targetInfo,
                type);
    }

    private static MessageImpl first(Cursor cursor, Object targetInfo, ConversationType type) {
        List<MessageImpl> messages = read(cursor, new ArrayList<MessageImpl>(), targetInfo, type);
        // Null when the query was refused or matched no row.
        return messages == null || messages.isEmpty() ? null : messages.get(0);
    }

    private static List read(Cursor cursor, List out, Object targetInfo, ConversationType type) {
        // ConversationDb gives a null cursor for a refused query, and that is passed on as null
        // rather than as an empty list.
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                out.add(toMessage(cursor, targetInfo, type));
            }
        } finally {
            // The cursor is closed even when converting a row throws; the exception then reaches
            // the caller, and rows added so far stay in out.
            cursor.close();
        }
        return out;
    }

    private static MessageImpl toMessage(Cursor cursor, Object targetInfo, ConversationType type) {
        MessageImpl message = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(JSON)),
                MessageImpl.class);
        ContentType contentType = ContentType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(CONTENT_TYPE)));
        String content = cursor.getString(cursor.getColumnIndexOrThrow(CONTENT));
        // Column values overwrite what the JSON held, because updateTime, updateStatus,
        // updateMsgId and updateContent change only the columns.
        message.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
        message.setServerMessageId(cursor.getLong(cursor.getColumnIndexOrThrow(SERVER_ID)));
        message.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow(CREATE_TIME)));
        message.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(DIRECT))));
        message.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(STATUS))));
        message.setContentType(contentType);
        message.setContent(content == null ? null : MessageContent.fromJson(JsonParser.parseString(content),
                contentType));
        // Target type and info are not stored in the row; the caller supplies them, and every
        // message read gets the same ones.
        message.setTargetType(type);
        message.setTargetInfo(targetInfo);
        return message;
    }
}
