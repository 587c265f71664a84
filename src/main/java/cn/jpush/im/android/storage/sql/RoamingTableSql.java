package cn.jpush.im.android.storage.sql;

/**
 * SQL of a conversation's table of roamed message ids.
 */
public final class RoamingTableSql {

    /** creates a conversation's table of roamed message ids, each with its time */
    public static String create(String tableName) {
        // IF NOT EXISTS makes repeat calls harmless. tableName is concatenated unquoted, so it
        // must be a valid identifier.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (msg_id INTEGER PRIMARY KEY, msg_time INTEGER)";
    }
}
