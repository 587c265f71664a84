/*
 * Every public method wraps its SQL in a Statement and runs it through run or runAsync. Both first
 * fetch the shared handle from open and turn a RuntimeException into a log line. open is
 * synchronized and reopens whenever UnreadCounter.context is a different object from the one used
 * last, closing the previous handle. Query cursors pass through filled, so their query fails
 * inside the guarded call instead of at the caller's first read. runInTransaction lets other
 * ConversationDb calls, such as inserts, run inside one SQLite transaction on the same handle.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.UnreadCounter;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.task.AsyncResult;

/**
 * The one SQLite database of the IM classes, in UnreadCounter.context (in memory without one). A statement the
 * database refuses is logged and gives null, false or -1; the async forms give a failed AsyncResult. The async
 * forms run at once and hand back their finished result.
 */
public final class ConversationDb {
    /**
     * File name used only when a context exists; the in-memory database has no file.
     */
    private static final String NAME = "im.db";
    private static final String TAG = "ConversationDb";

    /**
     * Read and replaced only inside the synchronized open, which hands the current handle to every
     * statement.
     */
    private static SQLiteDatabase database;
    private static Context openedIn;

    /** statements run together in one transaction */
    public interface Transaction {
        AsyncResult<Void> execute();
    }

    private interface Statement<T> {
        T run(SQLiteDatabase db);
    }

    private static synchronized SQLiteDatabase open() {
        Context context = UnreadCounter.context;
        // Compared by identity: a different Context object, even for the same app, closes and
        // reopens the database. Going from a context to null switches to a new, empty in-memory
        // database.
        if (database == null || context != openedIn) {
            if (database != null) {
                database.close();
            }
            database = context == null ? SQLiteDatabase.create(null)
                    : context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
            openedIn = context;
        }
        return database;
    }

    private static <T> T run(Statement<T> statement, T refused) {
        try {
            return statement.run(open());
        } catch (RuntimeException e) {
            Logger.w(TAG, String.valueOf(e));
            return refused;
        }
    }

    private static <T> AsyncResult<T> runAsync(Statement<T> statement) {
        try {
            return AsyncResult.forResult(statement.run(open()));
        } catch (RuntimeException e) {
            Logger.w(TAG, String.valueOf(e));
            return AsyncResult.failed(e);
        }
    }

    /** the cursor, its query run now, so that a refused query is refused here */
    private static Cursor filled(Cursor cursor) {
        try {
            // SQLite cursors run their query lazily on first access. getCount forces it now, so a
            // bad query throws inside run or runAsync, and the cursor is closed instead of being
            // left open.
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            cursor.close();
            // Rethrown so the surrounding run or runAsync logs it and returns its fallback value.
            throw e;
        }
    }

    public static boolean execSql(final String sql) {
        return run(new Statement<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                db.execSQL(sql);
                // execSQL returns nothing, so true only means no exception was thrown.
                return true;
            }
        }, false);
    }

    private static Statement<Cursor> rawQueryStatement(final String sql, final String[] args) {
        return new Statement<Cursor>() {
            @Override
            public Cursor run(SQLiteDatabase db) {
                return filled(db.rawQuery(sql, args));
            }
        };
    }

    public static Cursor rawQuery(String sql, String[] args) {
        return run(rawQueryStatement(sql, args), null);
    }

    public static AsyncResult<Cursor> rawQueryAsync(String sql, String[] args) {
        return runAsync(rawQueryStatement(sql, args));
    }

    public static Cursor query(final String table, final String[] columns, final String where, final String[] args,
            final String orderBy, final String limit) {
        return run(new Statement<Cursor>() {
            @Override
            public Cursor run(SQLiteDatabase db) {
                return filled(db.query(table, columns, where, args, null, null, orderBy, limit));
            }
        }, null);
    }

    private static Statement<Boolean> updateStatement(final String table, final ContentValues values,
            final String where, final String[] args) {
        return new Statement<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                // True only when at least one row matched; an update that runs but matches no row
                // gives false.
                return db.update(table, values, where, args) > 0;
            }
        };
    }

    public static boolean update(String table, ContentValues values, String where, String[] args) {
        return run(updateStatement(table, values, where, args), false);
    }

    public static AsyncResult<Boolean> updateAsync(String table, ContentValues values, String where, String[] args) {
        return runAsync(updateStatement(table, values, where, args));
    }

    private static Statement<Long> insertStatement(final String table, final ContentValues values) {
        return new Statement<Long>() {
            @Override
            public Long run(SQLiteDatabase db) {
                // insertOrThrow raises the error rather than quietly returning -1, so the failure
                // is logged before run hands back -1.
                return db.insertOrThrow(table, null, values);
            }
        };
    }

    /** the new row's id, or -1 */
    public static long insert(String table, ContentValues values) {
        return run(insertStatement(table, values), -1L);
    }

    public static AsyncResult<Long> insertAsync(String table, ContentValues values) {
        return runAsync(insertStatement(table, values));
    }

    public static AsyncResult<Boolean> deleteAsync(final String table, final String where, final String[] args) {
        return runAsync(new Statement<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                // False when nothing matched; a null where deletes every row of the table.
                return db.delete(table, where, args) > 0;
            }
        });
    }

    public static AsyncResult<Void> runInTransaction(final Transaction transaction) {
        return runAsync(new Statement<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                // If execute throws, setTransactionSuccessful is skipped, and endTransaction rolls
                // back. The exception then reaches runAsync and becomes a failed result. Inner
                // ConversationDb calls catch their own errors and return fallback values, so only
                // an exception that escapes execute undoes the work. The AsyncResult that execute
                // returns is not looked at.
                db.beginTransaction();
                try {
                    transaction.execute();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
    }
}
