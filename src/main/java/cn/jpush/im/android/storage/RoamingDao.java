/*
 * Records the server message ids of roamed messages, with each message's creation time, in a
 * per-conversation table whose name the caller passes in, and reads them back as a set.
 * insertMsgId writes one row asynchronously, while saveRoamedIds writes a batch inside a
 * ConversationDb transaction and registers each id on the LocalConversation as it goes. trimIds
 * runs one SQL statement built around the table name, and queryIds reads every row's id column.
 * The column keys and SQL fragments come from string arrays that static initializers fill when the
 * class, or the anonymous transaction class, is first loaded.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.MessageImpl;
import cn.jpush.im.android.task.AsyncResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class RoamingDao {

    /**
     * Filled once by the static initializer at the end of the class. Index 0 keys the message id
     * (written by insertMsgId, read by queryIds), index 2 keys the time, index 1 is passed to the
     * query, and indices 3 to 5 are the SQL pieces that trimIds splices around the table name.
     */
    private static final String[] LITERALS;

    /**
     * Builds a single row and hands it to ConversationDb.insertAsync, so the call returns at once
     * and the caller chooses whether to wait on the Long in the AsyncResult.
     */
    public static AsyncResult<Long> insertMsgId(long msgId, long time, String table) {
        ContentValues cv = new ContentValues();
        cv.put(LITERALS[0], msgId);
        cv.put(LITERALS[2], time);
        return ConversationDb.insertAsync(table, cv);
    }

    /**
     * The transaction body inserts one row per message and then adds that message's id to the
     * conversation, so the conversation's ids follow the order of the inserts; an empty collection
     * inserts nothing and leaves the conversation unchanged.
     */
    public static AsyncResult<Void> saveRoamedIds(LocalConversation local, Collection<MessageImpl> roamedMessages, String table) {
        ConversationDb.Transaction transaction = new ConversationDb.Transaction() {
            // Column keys for this anonymous transaction, filled by its own static initializer:
            // index 0 keys the server message id and index 1 keys the creation time.
            private static final String[] COLUMNS;

            @Override
            public final AsyncResult<Void> execute() {
                for (MessageImpl message : roamedMessages) {
                    long serverMessageId = message.getServerMessageId();
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMNS[0], serverMessageId);
                    cv.put(COLUMNS[1], message.getCreateTime());
                    // Uses the synchronous insert because the body already runs inside
                    // runInTransaction.
                    ConversationDb.insert(table, cv);
                    local.addMsgId(serverMessageId);
                }
                // The body yields null; the AsyncResult the caller gets is the one
                // runInTransaction returns.
                return null;
            }

            // Decodes the string table with a rotating XOR key.
            static {
                // Two slots: the first outer pass (i0 == -1, default branch) fills q[0], the
                // second (i0 == 0) fills q[1] and publishes the array to COLUMNS.
                String[] q = new String[2];

                int i = 0;
                int i0 = -1;
                String ss = "";

                outer:
                while (true) {
                    char[] cs = ss.toCharArray();
                    int i1 = cs.length;
                    int i2 = 0;
                    boolean b = i1 == 1;
                    // Alternates between two states through b: with b false it checks whether
                    // every character is done and, if so, stores the string; with b true it
                    // transforms the character at i2 and steps forward.
                    while (true) {
                        if (!b) {
                            if (i1 <= i2) {
                                ss = new String(cs).intern();
                                switch (i0) {
                                    case 0:
                                        q[i] = ss;
                                        COLUMNS = q;
                                        break outer;
                                    default:
                                        q[i] = ss;
                                        ss = "";
                                        i = 1;
                                        i0 = 0;
                                        continue outer;
                                }
                            }
                            b = true;
                        } else {
                            int i3 = i2;
                            char[] cs0 = cs;
                            while (true) {
                                char ch = cs0[i2];
                                int i5;
                                // The key for each character depends on its position modulo 5, so
                                // the five constants repeat every five characters.
                                switch (i3 % 5) {
                                    case 0: {
                                        i5 = 13;
                                        break;
                                    }
                                    case 1: {
                                        i5 = 35;
                                        break;
                                    }
                                    case 2: {
                                        i5 = 71;
                                        break;
                                    }
                                    case 3: {
                                        i5 = 75;
                                        break;
                                    }
                                    default: {
                                        i5 = 47;
                                    }
                                }
                                cs0[i2] = (char) (i5 ^ ch);
                                i2 = i3 + 1;
                                if (i1 != 0) {
                                    break;
                                }
                                cs0 = cs;
                                i3 = i2;
                                i2 = i1;
                            }
                            b = false;
                        }
                    }
                }
            }
        };
        return ConversationDb.runInTransaction(transaction);
    }

    /**
     * The statement is LITERALS[4] + table + LITERALS[3] + table + LITERALS[5], so the table name
     * appears twice and is pasted in as is; callers must pass a valid table identifier.
     */
    public static void trimIds(String table) {
        ConversationDb.execSql(new StringBuilder(LITERALS[4]).append(table).append(LITERALS[3]).append(table).append(LITERALS[5]).toString());
    }

    /**
     * Returns an empty set when the cursor is null or has no rows; the cursor is closed on both
     * paths, and the set drops duplicate ids.
     */
    public static Set<Long> queryIds(String table) {
        Set<Long> ids = new HashSet<>();
        Cursor cursor = ConversationDb.query(table, null, null, null, LITERALS[1], null);
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    // The column index is looked up again for every row.
                    long s = cursor.getLong(cursor.getColumnIndex(LITERALS[0]));
                    ids.add(s);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return ids;
    }

    // Decodes the string table with a rotating XOR key.
    static {
        // Six slots: the default branch fills q[0], cases 0 to 3 fill q[1] to q[4], and case 4
        // fills q[5] and publishes the array to LITERALS, ending the loop.
        String[] q = new String[6];

        int i = 0;
        int i0 = -1;
        String ss = "";

        outer:
        while (true) {
            char[] cs = ss.toCharArray();
            int i1 = cs.length;
            int i2 = 0;
            boolean b = i1 == 1;
            while (true) {
                if (!b) {
                    if (i1 <= i2) {
                        ss = new String(cs).intern();
                        switch (i0) {
                            case 0:
                                q[i] = ss;
                                i = 2;
                                ss = "";
                                i0 = 1;
                                continue outer;
                            case 1:
                                q[i] = ss;
                                i = 3;
                                ss = "";
                                i0 = 2;
                                continue outer;
                            case 2:
                                q[i] = ss;
                                i = 4;
                                ss = "";
                                i0 = 3;
                                continue outer;
                            case 3:
                                q[i] = ss;
                                i = 5;
                                ss = "";
                                i0 = 4;
                                continue outer;
                            case 4:
                                q[i] = ss;
                                LITERALS = q;
                                break outer;
                            default:
                                q[i] = ss;
                                i = 1;
                                i0 = 0;
                                ss = "";
                                continue outer;
                        }
                    }
                    b = true;
                } else {
                    int i3 = i2;
                    char[] cs0 = cs;
                    while (true) {
                        char ch = cs0[i2];
                        int i5;
                        switch (i3 % 5) {
                            case 0: {
                                i5 = 30;
                                break;
                            }
                            case 1: {
                                i5 = 20;
                                break;
                            }
                            case 2: {
                                i5 = 96;
                                break;
                            }
                            case 3: {
                                i5 = 122;
                                break;
                            }
                            default: {
                                i5 = 34;
                            }
                        }
                        cs0[i2] = (char) (i5 ^ ch);
                        i2 = i3 + 1;
                        if (i1 != 0) {
                            break;
                        }
                        cs0 = cs;
                        i3 = i2;
                        i2 = i1;
                    }
                    b = false;
                }
            }
        }
    }
}
