/*
 * Reads and writes rows of the local user table through ConversationDb, with buildValues turning a
 * UserInfoImpl into column values and readUser turning a cursor row back into one. Writes come in
 * a synchronous form (insertOrUpdateUser) and AsyncResult-based forms (saveUser, insertUser,
 * updateUserFields, updateById). After a successful write the values are pushed to
 * ConversationStore, so single-conversation info, title and avatar path follow the table, and
 * notifyUserSaved also caches name, app key and id in UserIdUtil. Many entry points first call
 * SdkGuard.check and return false, 0, null or an empty list when it fails. Each helper that
 * receives a cursor closes it, while readUser leaves closing to its caller.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.message.SqlHelper;
import cn.jpush.im.android.message.UserIdUtil;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

import java.util.ArrayList;
import java.util.List;

public final class UserDao {

    /**
     * Filled by the static block at class load. strings[0] is the log tag for every Logger call
     * and strings[2] is the table name for every query, insert and update. The other entries serve
     * as column names, SQL fragments, SdkGuard.check labels and log messages.
     */
    private static final String[] strings;

    /**
     * Returns the int in column from the first row, or 0 when the cursor is null, empty or cannot
     * move. A non-null cursor is closed on every path, including the exception path via finally,
     * so callers must not reuse it.
     */
    private static int readInt(Cursor cursor, String column) {
        int value = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    value = cursor.getInt(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Builds a one-column query where the selection is where with strings[34] appended and args
     * supplies its value. For example, getBlacklist(42) passes the id column, {"42"} and the
     * blacklist column, and gets 0 back when no row has id 42.
     */
    private static int queryIntWhere(String where, String[] args, String column) {
        return readInt(ConversationDb.query(strings[2], new String[]{column}, where + strings[34], args, null, null), column);
    }

    /**
     * Runs on the SQLiteDatabase the caller supplies instead of going through ConversationDb, and
     * matches on the user-name column only, not the app key. Returns the id column of the first
     * matching row, or 0 when the guard fails or nothing matches.
     */
    protected static long queryUserId(final SQLiteDatabase database, final String userName) {
        long userId = 0;
        if (!SdkGuard.check(strings[41])) {
            return 0;
        }
        final Cursor query = database.query(strings[2], new String[]{strings[21]}, SqlHelper.whereClause(new String[]{strings[10]}), new String[]{userName}, null, null, null);
        if (query == null || query.getCount() <= 0) {
            if (query != null) {
                query.close();
            }
        } else {
            try {
                if (query.moveToNext()) {
                    userId = query.getLong(query.getColumnIndex(strings[21]));
                }
            } finally {
                query.close();
            }
        }
        return userId;
    }

    /**
     * The twelve base columns are always set. The blacklist value, the no-disturb value, and the
     * friend flag with note name and note text are added only when their flag is true, so an
     * update with a flag false leaves those stored columns untouched instead of overwriting them.
     */
    private static ContentValues buildValues(UserInfoImpl user, boolean withBlacklist, boolean withNoDisturb, boolean withNoteInfo) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(strings[21], Long.valueOf(user.getUserID()));
        contentValues.put(strings[10], user.getUserName());
        contentValues.put(strings[26], user.getNickname());
        contentValues.put(strings[24], user.getSignature());
        contentValues.put(strings[27], user.getGenderString());
        contentValues.put(strings[18], user.getBirthday());
        contentValues.put(strings[23], user.getRegion());
        contentValues.put(strings[16], user.getAvatar());
        contentValues.put(strings[9], user.getAppKey());
        contentValues.put(strings[28], Integer.valueOf(user.getStar()));
        contentValues.put(strings[19], user.getAddress());
        contentValues.put(strings[17], Integer.valueOf(user.getmTime()));
        if (withBlacklist) {
            contentValues.put(strings[25], Integer.valueOf(user.getBlacklist()));
        }
        if (withNoDisturb) {
            contentValues.put(strings[15], Integer.valueOf(user.getNoDisturb()));
        }
        if (withNoteInfo) {
            // Friend is stored as 1 or 0; readUser treats only 1 as a friend.
            contentValues.put(strings[29], Integer.valueOf(user.isFriend() ? 1 : 0));
            contentValues.put(strings[20], user.getNotename());
            contentValues.put(strings[22], user.getNoteText());
        }
        return contentValues;
    }

    /**
     * Asynchronously updates the row whose id column equals id. When the update reports true, the
     * mapper derives name and app key from the id through UserIdUtil, refreshes
     * ConversationStore's single-conversation info and lets notifyUserChanged retitle the
     * conversation, then passes the same boolean on. Unlike notifyUserSaved, it does not update
     * the avatar path or the UserIdUtil cache.
     */
    static AsyncResult<Boolean> updateById(final ContentValues contentValues, final long id) {
        if (!SdkGuard.check(strings[12])) {
            return AsyncResult.forResult(false);
        }
        return ConversationDb.updateAsync(strings[2], contentValues, SqlHelper.whereClause(new String[]{strings[21]}), new String[]{String.valueOf(id)}).map(new AsyncCallback() {
            @Override
            public final Object apply(final AsyncResult asyncResult) throws Exception {
                final boolean updated = (Boolean) asyncResult.getResult();
                if (updated) {
                    final String userName = UserIdUtil.getUserName(id);
                    final String appKey = UserIdUtil.getAppKey(id);
                    ConversationStore.getInstance().updateSingleInfo(userName, appKey, contentValues);
                    notifyUserChanged(id, userName, appKey, contentValues);
                }
                return updated;
            }
        });
    }

    /**
     * A null user is logged and yields false. Otherwise gender is normalised, the existence query
     * on name plus app key runs through rawQueryAsync, ExistsMapper turns the cursor into a
     * boolean, and that result goes to UserSaveCallback built around user.
     */
    public static AsyncResult<Boolean> saveUser(final UserInfoImpl user) {
        if (user == null) {
            Logger.e(strings[0], strings[13]);
            return AsyncResult.forResult(false);
        }
        normalizeGender(user);
        final String userName = user.getUserName();
        final String appKey = user.getAppKey();
        // The ternary sits in front of .then, so when the guard fails the UserSaveCallback still
        // runs, just with a result of false instead of the query's answer.
        return (!SdkGuard.check(strings[6]) ? AsyncResult.forResult(false) : ConversationDb.rawQueryAsync(new StringBuilder(strings[14]).append(SqlHelper.whereClause(new String[]{strings[10], strings[9]})).toString(), new String[]{userName, appKey}).map(new ExistsMapper())).then(new UserSaveCallback(user));
    }

    protected static UserInfoImpl getUserById(long id) {
        return queryUser(SqlHelper.whereClause(new String[]{strings[21]}), new String[]{String.valueOf(id)});
    }

    protected static UserInfoImpl getUserByNameAndKey(String userName, String appKey) {
        return queryUser(SqlHelper.whereClause(new String[]{strings[10], strings[9]}), new String[]{userName, appKey});
    }

    /**
     * Selects all columns (null projection) so readUser can map every field. Returns null when the
     * guard fails or no row matches.
     */
    private static UserInfoImpl queryUser(String where, String[] args) {
        if (!SdkGuard.check(strings[6])) {
            return null;
        }
        return readFirstUser(ConversationDb.query(strings[2], null, where, args, null, null));
    }

    /**
     * Returns null for a null or empty list, which getUsersByIds treats as nothing to query.
     * Otherwise the result starts with strings[5] and the ids follow in list order.
     */
    private static String joinIds(List<Long> list) {
        String str = null;
        if (list != null && list.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(strings[5]);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    stringBuilder.append(list.get(i)).append("");
                } else {
                    stringBuilder.append(list.get(i)).append("");
                }
            }
            str = stringBuilder.toString();
        }
        return str;
    }

    /**
     * Uses strings[3] as the selection with no arguments. Returns null when the guard fails but an
     * empty list when the table has no rows, so callers have to handle both.
     */
    public static List<UserInfo> getAllUsers() {
        if (!SdkGuard.check(strings[4])) {
            return null;
        }
        return readUserInfos(ConversationDb.query(strings[2], null, strings[3], null, null, null));
    }

    /**
     * Keeps only rows whose id is still in pendingIds and removes that id as each row is taken.
     * Long.valueOf selects remove(Object), so the id value is matched rather than used as an
     * index. A second row for an id already taken is dropped; for example, pending [5, 7] and rows
     * 7, 5, 7 give [7, 5], in cursor order rather than request order.
     */
    private static List<UserInfoImpl> collectUsers(Cursor cursor, List<UserInfoImpl> list, List<Long> pendingIds) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    final UserInfoImpl user = readUser(cursor);
                    if (pendingIds.remove(Long.valueOf(user.getUserID()))) {
                        list.add(user);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * list must not be null, because addAll runs before joinIds's null check. The copy in
     * remainingIds lets collectUsers consume ids without changing the caller's list. A limit of -1
     * means no limit clause; any other value is appended after strings[30].
     */
    protected static List<UserInfoImpl> getUsersByIds(List<Long> list, int limit) {
        String sql = null;
        ArrayList users = new ArrayList();
        if (!SdkGuard.check(strings[31])) {
            return users;
        }
        List remainingIds = new ArrayList();
        remainingIds.addAll(list);
        String ids = joinIds(list);
        // No usable id string means no query: the case is logged and the still-empty users list is
        // returned.
        if (TextUtils.isEmpty(ids)) {
            Logger.d(strings[0], strings[33]);
        } else {
            sql = new StringBuilder(strings[32]).append(ids).toString();
            if (-1 != limit) {
                sql = sql + strings[30] + limit;
            }
        }
        return sql == null ? users : collectUsers(ConversationDb.rawQuery(sql, null), users, remainingIds);
    }

    /**
     * Reads the int in the strings[7] column for every row and keeps the last one, then logs it.
     * Returns true only when that value is positive, so a null or empty cursor, 0 or a negative
     * value all give false.
     */
    static boolean isFlagSet(Cursor cursor) {
        int i = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    i = cursor.getInt(cursor.getColumnIndex(strings[7]));
                }
            } finally {
                cursor.close();
            }
        }
        Logger.d(strings[0], new StringBuilder(strings[8]).append(i).toString());
        return i > 0;
    }

    /**
     * Synchronous upsert keyed on user name plus app key. An existing row is updated with only the
     * columns the flags select, and notifyUserSaved runs only when that update succeeded and
     * notifyChange is true. A new row is inserted with every column, and notifyUserSaved runs
     * whenever the row id is above 0, whatever notifyChange says.
     */
    public static boolean insertOrUpdateUser(final UserInfoImpl user, boolean notifyChange, boolean withBlacklist, boolean withNoDisturb, boolean withNoteInfo) {
        boolean saved = false;
        ContentValues values;
        if (user == null) {
            Logger.e(strings[0], strings[11]);
            return false;
        }
        normalizeGender(user);
        final String userName = user.getUserName();
        final String appKey = user.getAppKey();
        // When existsUser's guard fails it returns false, so this method takes the insert branch
        // rather than skipping the write.
        if (existsUser(userName, appKey)) {
            // If the guard fails here nothing is written and saved stays false.
            if (SdkGuard.check(strings[12]) && user != null) {
                final ContentValues updateValues = buildValues(user, withBlacklist, withNoDisturb, withNoteInfo);
                saved = ConversationDb.update(strings[2], updateValues, SqlHelper.whereClause(new String[]{strings[10], strings[9]}), new String[]{user.getUserName(), user.getAppKey()});
                if (saved && notifyChange) {
                    notifyUserSaved(user, updateValues);
                }
            }
        } else {
            // Inserts pass true for all three flags so a new row starts with every optional column
            // set, whatever the caller asked for.
            values = buildValues(user, true, true, true);
            final long rowId = ConversationDb.insert(strings[2], values);
            if (rowId > 0) {
                notifyUserSaved(user, values);
            }
            if (rowId > 0) {
                saved = true;
            } else {
                saved = false;
            }
        }
        return saved;
    }

    /**
     * user must not be null, since buildValues is called before any check and no guard is
     * consulted. The callback runs notifyUserSaved when the inserted row id is above 0 and returns
     * the incoming AsyncResult itself.
     */
    protected static AsyncResult<Long> insertUser(final UserInfoImpl user) {
        final ContentValues values = buildValues(user, true, true, true);
        return ConversationDb.insertAsync(strings[2], values).then(new AsyncCallback() {
            @Override
            public final Object apply(final AsyncResult asyncResult) throws Exception {
                if ((Long) asyncResult.getResult() > 0) {
                    notifyUserSaved(user, values);
                }
                return asyncResult;
            }
        });
    }

    /**
     * Asynchronous form of insertOrUpdateUser's update branch, with the same name-plus-app-key
     * where clause and flag-selected columns. Returns false without querying when the guard fails
     * or user is null, and notifies only when the update is true and notifyChange is set.
     */
    protected static AsyncResult<Boolean> updateUserFields(final UserInfoImpl user, final boolean notifyChange, final boolean withBlacklist, final boolean withNoDisturb, final boolean withNoteInfo) {
        if (!SdkGuard.check(strings[12]) || user == null) {
            return AsyncResult.forResult(false);
        }
        final ContentValues values = buildValues(user, withBlacklist, withNoDisturb, withNoteInfo);
        return ConversationDb.updateAsync(strings[2], values, SqlHelper.whereClause(new String[]{strings[10], strings[9]}), new String[]{user.getUserName(), user.getAppKey()}).map(new AsyncCallback() {
            @Override
            public final Object apply(final AsyncResult asyncResult) throws Exception {
                final boolean updated = (Boolean) asyncResult.getResult();
                if (updated && notifyChange) {
                    notifyUserSaved(user, values);
                }
                return updated;
            }
        });
    }

    /**
     * Maps the cursor's current row without moving or closing the cursor; callers own iteration
     * and closing. Returns null only for a null cursor.
     */
    private static UserInfoImpl readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        UserInfoImpl user = new UserInfoImpl();
        user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[21])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[10])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[26])));
        user.setNotename(cursor.getString(cursor.getColumnIndex(strings[20])));
        user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[22])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[24])));
        user.setBirthday(cursor.getString(cursor.getColumnIndex(strings[18])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[23])));
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[19])));
        user.setStar(cursor.getInt(cursor.getColumnIndex(strings[28])));
        user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[25])));
        user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[15])));
        final String genderString = cursor.getString(cursor.getColumnIndex(strings[27]));
        // Friend is true only when the stored value equals 1.
        user.setFriend(cursor.getInt(cursor.getColumnIndex(strings[29])) == 1);
        // The gender string is set before normalizeGender runs so the gender enum is derived from
        // the stored text.
        user.setGenderString(genderString);
        normalizeGender(user);
        user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[16])));
        user.setmTime(cursor.getInt(cursor.getColumnIndex(strings[17])));
        String storedAppKey = cursor.getString(cursor.getColumnIndex(strings[9]));
        if (TextUtils.isEmpty(storedAppKey)) {
            // Rows without an app key get the current one, in memory and in the table
            storedAppKey = JCoreInterface.getAppKey();
            user.setAppKey(storedAppKey);
            final String userName = user.getUserName();
            // When the guard fails or the name is null, nothing is written: the row keeps its
            // empty app key and only the in-memory user gets the current one. The null-name branch
            // also logs a warning.
            if (!SdkGuard.check(strings[42])) {
                AsyncResult.forResult(false);
            } else if (userName == null) {
                Logger.w(strings[0], strings[43]);
                AsyncResult.forResult(false);
            } else {
                final ContentValues contentValues = new ContentValues();
                contentValues.put(strings[9], JCoreInterface.getAppKey());
                // Fired without waiting for the result. The where clause matches on user name
                // alone, so every row with that name gets the current app key, not only the row
                // being read.
                ConversationDb.updateAsync(strings[2], contentValues, SqlHelper.whereClause(new String[]{strings[10]}), new String[]{userName});
            }
        } else {
            user.setAppKey(storedAppKey);
        }
        return user;
    }

    /**
     * Returns the column's string from the first row, or "" when there is no row. A stored NULL
     * can still come back as null, and callers such as notifyUserChanged test the result with
     * TextUtils.isEmpty, which covers both.
     */
    private static String readString(Cursor cursor, String column) {
        String value = "";
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    private static String queryStringWhere(String where, String[] args, String column) {
        return readString(ConversationDb.query(strings[2], new String[]{column}, where + strings[34], args, null, null), column);
    }

    /**
     * Synchronous form of the check saveUser runs asynchronously: the same SQL (strings[14] plus a
     * name-and-app-key clause) read by isFlagSet. Returns false when the guard fails.
     */
    protected static boolean existsUser(String userName, String appKey) {
        if (SdkGuard.check(strings[6])) {
            return isFlagSet(ConversationDb.rawQuery(new StringBuilder(strings[14]).append(SqlHelper.whereClause(new String[]{strings[10], strings[9]})).toString(), new String[]{userName, appKey}));
        }
        return false;
    }

    /**
     * Order of side effects: conversation title through notifyUserChanged, then the avatar path if
     * an avatar file is set, then single-conversation info, then the UserIdUtil cache. The cached
     * id comes from the in-memory user, not from the table.
     */
    private static void notifyUserSaved(final UserInfoImpl user, final ContentValues contentValues) {
        final String userName = user.getUserName();
        final String appKey = user.getAppKey();
        final long userID = user.getUserID();
        notifyUserChanged(userID, userName, appKey, contentValues);
        if (user.getAvatarFile() != null) {
            Logger.d(strings[0], new StringBuilder(strings[1]).append(user.getAvatarFile()).toString());
            ConversationStore.getInstance().setAvatarPath(ConversationType.single, userName, appKey, user.getAvatarFile().getAbsolutePath());
        }
        ConversationStore.getInstance().updateSingleInfo(userName, appKey, contentValues);
        UserIdUtil.cache(userName, appKey, userID);
    }

    /**
     * Picks a conversation title from the values just written. Callers run it only after a
     * successful write, so the stored note name and nickname it queries already reflect that
     * write. ContentValues.getAsString returns null for an absent key, and shouldNotify stays true
     * only when a non-empty name is found.
     */
    private static void notifyUserChanged(long id, final String username, final String appkey, ContentValues contentValues) {
        String displayName;
        String nickname = contentValues.getAsString(strings[26]);
        String notename = contentValues.getAsString(strings[20]);
        boolean shouldNotify = true;
        // A non-empty note name in the written values always becomes the title, with no table
        // lookup.
        if (!TextUtils.isEmpty(notename)) {
            Logger.d(strings[0], strings[38]);
            displayName = notename;
        } else if (!TextUtils.isEmpty(nickname)) {
            // A stored note name takes precedence over the new nickname
            if (TextUtils.isEmpty(queryStringWhere(strings[21], new String[]{String.valueOf(id)}, strings[20]))) {
                Logger.d(strings[0], strings[36]);
                displayName = nickname;
            } else {
                shouldNotify = false;
                displayName = null;
            }
        } else if (notename != null) {
            String storedNickname = queryStringWhere(strings[21], new String[]{String.valueOf(id)}, strings[26]);
            if (!TextUtils.isEmpty(storedNickname)) {
                Logger.d(strings[0], strings[37]);
                displayName = storedNickname;
            } else {
                displayName = null;
                shouldNotify = false;
            }
        } else {
            displayName = null;
            shouldNotify = false;
        }
        if (shouldNotify) {
            Logger.d(strings[0], new StringBuilder(strings[39]).append(displayName).toString());
            ConversationStore.getInstance().setTitle(ConversationType.single, username, appkey, displayName);
        }
    }

    /**
     * Returns a two-slot array of name and app key. The slots stay null when no row matches, and
     * the array itself is null only when the guard fails.
     */
    protected static String[] getUserNameAndKey(long id) {
        if (!SdkGuard.check(strings[40])) {
            return null;
        }
        return readNameAndKey(ConversationDb.query(strings[2], new String[]{strings[10], strings[9]}, SqlHelper.whereClause(new String[]{strings[21]}), new String[]{String.valueOf(id)}, null, null));
    }

    /**
     * Reads the stored blacklist value by id; 0 means either no row or a stored 0.
     */
    protected static int getBlacklist(long id) {
        return queryIntWhere(strings[21], new String[]{String.valueOf(id)}, strings[25]);
    }

    /**
     * 0 means the guard failed or no row matched name plus app key; callers cannot tell these
     * apart.
     */
    protected static long getUserIdByNameAndKey(String userName, String appKey) {
        if (!SdkGuard.check(strings[35])) {
            return 0;
        }
        return readUserId(ConversationDb.query(strings[2], new String[]{strings[21]}, SqlHelper.whereClause(new String[]{strings[10], strings[9]}), new String[]{userName, appKey}, null, null));
    }

    /**
     * Loops over every row and keeps the last one mapped, so with several matches the final row
     * wins. Returns null when there are no rows.
     */
    private static UserInfoImpl readFirstUser(Cursor cursor) {
        UserInfoImpl user = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    user = readUser(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * getGenderString must not return null, because equals is called on it. A string matching none
     * of the branches leaves the gender as it was.
     */
    private static void normalizeGender(UserInfoImpl user) {
        String genderString = user.getGenderString();
        if (genderString.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (genderString.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (genderString.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * Reads the no-disturb value by id; 0 when no row matches.
     */
    protected static int getNoDisturb(long id) {
        return queryIntWhere(strings[21], new String[]{String.valueOf(id)}, strings[15]);
    }

    /**
     * Returns the stored friend column as an int (buildValues writes 1 or 0), and 0 when no row
     * matches.
     */
    protected static int isFriend(long id) {
        return queryIntWhere(strings[21], new String[]{String.valueOf(id)}, strings[29]);
    }

    /**
     * Reads the column buildValues fills from getStar by id; 0 when no row matches.
     */
    protected static int getStarFlag(long id) {
        return queryIntWhere(strings[21], new String[]{String.valueOf(id)}, strings[28]);
    }

    /**
     * Reads name and app key from the first row only; both slots stay null on a null or empty
     * cursor, which is closed like any other.
     */
    private static String[] readNameAndKey(Cursor cursor) {
        String[] nameAndKey = new String[2];
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    nameAndKey[0] = cursor.getString(cursor.getColumnIndex(strings[10]));
                    nameAndKey[1] = cursor.getString(cursor.getColumnIndex(strings[9]));
                }
            } finally {
                cursor.close();
            }
        }
        return nameAndKey;
    }

    /**
     * Reads the id column from the first row; 0 for a null or empty cursor.
     */
    private static long readUserId(Cursor cursor) {
        long userId = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(strings[21]));
                }
            } finally {
                cursor.close();
            }
        }
        return userId;
    }

    /**
     * Returns the stored note name by id, or "" when no row matches.
     */
    protected static String getNotename(long id) {
        return queryStringWhere(strings[21], new String[]{String.valueOf(id)}, strings[20]);
    }

    /**
     * Maps every row in cursor order and returns an empty list, never null, for a null or empty
     * cursor.
     */
    private static List<UserInfo> readUserInfos(Cursor cursor) {
        List<UserInfo> users = new ArrayList();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    users.add(readUser(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Returns the stored note text by id, or "" when no row matches.
     */
    protected static String getNoteText(long id) {
        return queryStringWhere(strings[21], new String[]{String.valueOf(id)}, strings[22]);
    }

    // Decodes the obfuscated string table
    static {
        // Forty-four slots are filled in order 0 to 43, one per pass of the outer loop. The
        // default case writes slot 0, case k writes slot k+1, and case 42 writes slot 43 and only
        // then assigns strings.
        String[] decoded = new String[44];
        int index = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            char[] toCharArray = encoded.toCharArray();
            int length = toCharArray.length;
            int position = 0;
            int mode = length == 1 ? 0 : 1;
            while (true) {
                if (mode == 0) {
                    int keyIndex = position;
                    char[] chars = toCharArray;
                    while (true) {
                        char current = chars[position];
                        int key;
                        // Each char is XORed with one of five keys picked by its position modulo
                        // 5; this key set differs from BatchUserSaver's, so the two tables cannot
                        // be shared.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 125;
                                break;
                            case 1:
                                key = 84;
                                break;
                            case 2:
                                key = 16;
                                break;
                            case 3:
                                key = 97;
                                break;
                            default:
                                key = 120;
                                break;
                        }
                        chars[position] = (char) (key ^ current);
                        position = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        chars = toCharArray;
                        keyIndex = position;
                        position = length;
                    }
                    mode = 1;
                    continue;
                }
                if (length <= position) {
                    String intern = new String(toCharArray).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = intern;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            decoded[index] = intern;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            decoded[index] = intern;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            decoded[index] = intern;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            decoded[index] = intern;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            decoded[index] = intern;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            decoded[index] = intern;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            decoded[index] = intern;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            decoded[index] = intern;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            decoded[index] = intern;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            decoded[index] = intern;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            decoded[index] = intern;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            decoded[index] = intern;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            decoded[index] = intern;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            decoded[index] = intern;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            decoded[index] = intern;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        case 16:
                            decoded[index] = intern;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        case 17:
                            decoded[index] = intern;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        case 18:
                            decoded[index] = intern;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        case 19:
                            decoded[index] = intern;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue outer;
                        case 20:
                            decoded[index] = intern;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue outer;
                        case 21:
                            decoded[index] = intern;
                            index = 23;
                            encoded = "";
                            step = 22;
                            continue outer;
                        case 22:
                            decoded[index] = intern;
                            index = 24;
                            encoded = "";
                            step = 23;
                            continue outer;
                        case 23:
                            decoded[index] = intern;
                            index = 25;
                            encoded = "";
                            step = 24;
                            continue outer;
                        case 24:
                            decoded[index] = intern;
                            index = 26;
                            encoded = "";
                            step = 25;
                            continue outer;
                        case 25:
                            decoded[index] = intern;
                            index = 27;
                            encoded = "";
                            step = 26;
                            continue outer;
                        case 26:
                            decoded[index] = intern;
                            index = 28;
                            encoded = "";
                            step = 27;
                            continue outer;
                        case 27:
                            decoded[index] = intern;
                            index = 29;
                            encoded = "";
                            step = 28;
                            continue outer;
                        case 28:
                            decoded[index] = intern;
                            index = 30;
                            encoded = "";
                            step = 29;
                            continue outer;
                        case 29:
                            decoded[index] = intern;
                            index = 31;
                            encoded = "";
                            step = 30;
                            continue outer;
                        case 30:
                            decoded[index] = intern;
                            index = 32;
                            encoded = "";
                            step = 31;
                            continue outer;
                        case 31:
                            decoded[index] = intern;
                            index = 33;
                            encoded = "";
                            step = 32;
                            continue outer;
                        case 32:
                            decoded[index] = intern;
                            index = 34;
                            encoded = "";
                            step = 33;
                            continue outer;
                        case 33:
                            decoded[index] = intern;
                            index = 35;
                            encoded = "";
                            step = 34;
                            continue outer;
                        case 34:
                            decoded[index] = intern;
                            index = 36;
                            encoded = "";
                            step = 35;
                            continue outer;
                        case 35:
                            decoded[index] = intern;
                            index = 37;
                            encoded = "";
                            step = 36;
                            continue outer;
                        case 36:
                            decoded[index] = intern;
                            index = 38;
                            encoded = "";
                            step = 37;
                            continue outer;
                        case 37:
                            decoded[index] = intern;
                            index = 39;
                            encoded = "";
                            step = 38;
                            continue outer;
                        case 38:
                            decoded[index] = intern;
                            index = 40;
                            encoded = "";
                            step = 39;
                            continue outer;
                        case 39:
                            decoded[index] = intern;
                            index = 41;
                            encoded = "";
                            step = 40;
                            continue outer;
                        case 40:
                            decoded[index] = intern;
                            index = 42;
                            encoded = "";
                            step = 41;
                            continue outer;
                        case 41:
                            decoded[index] = intern;
                            index = 43;
                            encoded = "";
                            step = 42;
                            continue outer;
                        case 42:
                            decoded[index] = intern;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = intern;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
