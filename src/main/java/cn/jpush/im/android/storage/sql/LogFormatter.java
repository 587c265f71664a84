package cn.jpush.im.android.storage.sql;

/**
 * SQL of the per-conversation tables.
 */
public final class LogFormatter {

    /** creates a conversation's table of roamed message ids, each with its time */
    public static String a(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (msg_id INTEGER PRIMARY KEY, msg_time INTEGER)";
    }
}
