/*
 * Keeps an in-memory map from user id to UserInfoImpl in front of UserDao and the users table.
 * Reads check the map first and, on a miss, load from UserDao and cache what they find. Writes go
 * to the database first and then patch the cached object only if one is already loaded, so writes
 * never add entries. The bulk clear methods update every row matched by a selection string and
 * then reset the same fields on every cached user. Column names come from USER_LITERALS, and the
 * map is static and shared by all callers, while the singleton instance holds no state of its own.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.message.UserIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserInfoCache {
    /**
     * Filled by the static initializer. Indices 0, 1, 2, 3, 4, 5, 8, 9, 10, 12, 13, 14 and 16 are
     * the keys written by the matching single-field updates (level, nickname, gender, address,
     * star, birthday, no-disturb, remark, friend, note text, signature, region, note name); 7 is
     * the first argument of ConversationDb.update in the clear methods, and 6, 11 and 15 are their
     * third.
     */
    private static final String[] USER_LITERALS;

    /**
     * Entries are added only by cacheUser and cacheAll and removed only by clear;
     * ConcurrentHashMap lets several threads get and put without an outer lock.
     */
    private static Map<Long, UserInfoImpl> usersById = new ConcurrentHashMap<>();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static UserInfoCache instance = null;

    private UserInfoCache() {
    }

    public static long queryUserId(SQLiteDatabase db, String userName) {
        return UserDao.queryUserId(db, userName);
    }

    /**
     * A miss that UserDao also cannot resolve returns null and caches nothing, so repeated lookups
     * of an unknown id go to the database each time.
     */
    public static UserInfoImpl loadUser(long id) {
        UserInfoImpl cached = getCached(id);
        if (cached == null) {
            cached = UserDao.getUserById(id);
            if (cached != null) {
                cacheUser(cached);
            }
        }
        return cached;
    }

    /**
     * Derives the id from the name and app key with UserIdUtil.getUid, then follows the same
     * cache-then-database path as loadUser.
     */
    public static UserInfoImpl getUserByName(String name, String appKey) {
        long id = UserIdUtil.getUid(name, appKey);
        UserInfoImpl cached = getCached(id);
        if (cached == null) {
            cached = UserDao.getUserById(id);
            if (cached != null) {
                cacheUser(cached);
            }
        }
        return cached;
    }

    public static synchronized UserInfoCache getInstance() {
        if (instance == null) {
            instance = new UserInfoCache();
        }
        return instance;
    }

    /**
     * Returns null for null ids. Example: ids [5, 3, 9], only 3 cached, limit 2: UserDao is asked
     * for [5, 9] with limit 2, the merged list [3, 5, 9] is sorted to [5, 3, 9], then cut to [5,
     * 3].
     */
    public static List<UserInfo> getUsers(List<Long> ids, int limit) {
        List<UserInfo> sorted = null;
        if (ids != null) {
            sorted = new ArrayList<>();
            List<Long> missingIds = new ArrayList<>();
            for (long id : ids) {
                UserInfoImpl cached = getCached(id);
                if (cached == null) {
                    missingIds.add(id);
                } else {
                    sorted.add(cached);
                }
            }
            // UserDao is called even when every id was cached and missingIds is empty.
            List<UserInfoImpl> stored = UserDao.getUsersByIds(missingIds, limit);
            if (stored != null) {
                cacheAll(stored);
                sorted.addAll(stored);
            }
            // Restores the caller's id order, since cached users were added before the ones loaded
            // from storage.
            Collections.sort(sorted, new IdOrderComparator(ids));
            // A negative limit, or one larger than the list, leaves the list whole; otherwise the
            // result is a subList view of the sorted list.
            if (limit >= 0 && limit <= sorted.size()) {
                sorted = sorted.subList(0, limit);
            }
        }
        return sorted;
    }

    /**
     * Every value is written to the database as its String.valueOf form, but the cached copy only
     * takes the six known fields, cast directly: gender must be an Integer and the others Strings,
     * or the cast throws. Other keys reach the database only.
     */
    public static void updateUserInfo(long id, Map<String, Object> info) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            cv.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            if (info.containsKey(UserInfo.Field.address.toString())) {
                cached.setAddress((String) info.get(UserInfo.Field.address.toString()));
            }
            if (info.containsKey(UserInfo.Field.birthday.toString())) {
                cached.setBirthday((String) info.get(UserInfo.Field.birthday.toString()));
            }
            if (info.containsKey(UserInfo.Field.gender.toString())) {
                // The Integer is mapped back to a Gender by UserInfo.Gender.get.
                cached.setGender(UserInfo.Gender.get((Integer) info.get(UserInfo.Field.gender.toString())));
            }
            if (info.containsKey(UserInfo.Field.region.toString())) {
                cached.setRegion((String) info.get(UserInfo.Field.region.toString()));
            }
            if (info.containsKey(UserInfo.Field.nickname.toString())) {
                cached.setNickname((String) info.get(UserInfo.Field.nickname.toString()));
            }
            if (info.containsKey(UserInfo.Field.signature.toString())) {
                cached.setSignature((String) info.get(UserInfo.Field.signature.toString()));
            }
        }
    }

    /**
     * Returns true whatever UserDao.updateById does, as do the other single-field updates below;
     * the cached copy changes only if it is already in the map.
     */
    public static boolean updateLevel(long id, int level) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[0], level);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setLevel(level);
        }
        return true;
    }

    public static boolean updateGender(long id, UserInfo.Gender gender) {
        // Stores the enum's ordinal as text, for example ordinal 1 becomes "1", so reordering the
        // Gender constants changes what stored values mean.
        String cValue = String.valueOf(gender.ordinal());
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[2], cValue);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setGender(gender);
        }
        return true;
    }

    public static boolean updateNickname(long id, String nickname) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[1], nickname);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setNickname(nickname);
        }
        return true;
    }

    public static boolean updateNoDisturb(long id, boolean noDisturb) {
        ContentValues cv = new ContentValues();
        // The database and the cached copy both hold 1 for on and 0 for off.
        cv.put(USER_LITERALS[8], noDisturb ? 1 : 0);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setNoDisturb(noDisturb ? 1 : 0);
        }
        return true;
    }

    /**
     * A null user returns false; otherwise the row is saved and any cached copy is merged with all
     * three update flags false, without caching a user who was not loaded.
     */
    public static boolean saveUser(UserInfoImpl user) {
        boolean save = false;
        if (user != null) {
            UserDao.saveUser(user);
            UserInfoImpl cachedUser = getCached(user.getUserID());
            if (cachedUser != null) {
                cachedUser.update(user, false, false, false);
            }
            save = true;
        }
        return save;
    }

    /**
     * A user already in the map is replaced by the new object with the same id.
     */
    private static boolean cacheAll(List<UserInfoImpl> users) {
        boolean saved = false;
        if (users != null) {
            for (UserInfoImpl user : users) {
                usersById.put(user.getUserID(), user);
            }
            saved = true;
        }
        return saved;
    }

    /**
     * All rows are written in one transaction by BatchUserSaver before the cached copies are
     * merged with the same three flags; the transaction's result is not checked, so any non-null
     * list returns true.
     */
    public static boolean saveUsers(List<UserInfoImpl> users, boolean notify, boolean withBlacklist, boolean withNoDisturb, boolean withNoteInfo) {
        boolean saved = false;
        if (users != null) {
            ConversationDb.runInTransaction(new BatchUserSaver(users, notify, withBlacklist, withNoDisturb, withNoteInfo));
            for (UserInfoImpl user : users) {
                UserInfoImpl cachedUser = getCached(user.getUserID());
                if (cachedUser != null) {
                    cachedUser.update(user, withBlacklist, withNoDisturb, withNoteInfo);
                }
            }
            saved = true;
        }
        return saved;
    }

    public static int getStarFlag(long id) {
        return UserDao.getStarFlag(id);
    }

    public static long getUserId(String name, String key) {
        return UserDao.getUserIdByNameAndKey(name, key);
    }

    /**
     * Reads straight from UserDao without touching the cache.
     */
    public static List<UserInfo> getAllUsers() {
        return UserDao.getAllUsers();
    }

    public static boolean updateNotename(long id, String value) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[16], value);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setNotename(value);
        }
        return true;
    }

    public static boolean updateStar(long id, boolean isStarFriend) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[4], isStarFriend ? 1 : 0);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setStar(isStarFriend ? 1 : 0);
        }
        return true;
    }

    /**
     * Unlike the other writers, the result comes from UserDao.insertOrUpdateUser, and the cached
     * copy is merged only when that reports success.
     */
    public static boolean updateUser(UserInfoImpl user) {
        boolean updated = false;
        if (user != null) {
            updated = UserDao.insertOrUpdateUser(user, true, false, false, false);
            if (updated) {
                UserInfoImpl cached = getCached(user.getUserID());
                if (cached != null) {
                    cached.update(user, false, false, false);
                }
            }
        }
        return updated;
    }

    public static int getNoDisturb(long id) {
        return UserDao.getNoDisturb(id);
    }

    /**
     * Sets the no-disturb key to 0 on the rows selected by USER_LITERALS[6], then resets every
     * cached user to match, so the database and the cache agree afterwards.
     */
    public static boolean clearNoDisturb() {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[8], 0);
        ConversationDb.update(USER_LITERALS[7], cv, USER_LITERALS[6], null);
        Iterator<UserInfoImpl> iterator = usersById.values().iterator();
        while (iterator.hasNext()) {
            UserInfoImpl user = iterator.next();
            if (user != null) {
                user.setNoDisturb(0);
            }
        }
        return true;
    }

    public static boolean updateNoteText(long id, String noteText) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[12], noteText);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setNoteText(noteText);
        }
        return true;
    }

    public static boolean updateFriend(long id, boolean isFriend) {
        // The database gets 1 or 0 while the cached copy takes the boolean.
        int value = isFriend ? 1 : 0;
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[10], value);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setFriend(isFriend);
        }
        return true;
    }

    /**
     * A null user is not stored and returns false.
     */
    private static boolean cacheUser(UserInfoImpl user) {
        boolean cached = false;
        if (user != null) {
            usersById.put(user.getUserID(), user);
            cached = true;
        }
        return cached;
    }

    public static int isFriend(long id) {
        return UserDao.isFriend(id);
    }

    /**
     * Same pattern as clearNoDisturb, resetting the star key on the rows selected by
     * USER_LITERALS[11] and then on every cached user.
     */
    public static boolean clearStarred() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_LITERALS[4], Integer.valueOf(0));
        ConversationDb.update(USER_LITERALS[7], contentValues, USER_LITERALS[11], null);
        Iterator<UserInfoImpl> iterator = usersById.values().iterator();
        while (iterator.hasNext()) {
            UserInfoImpl user = iterator.next();
            if (user != null) {
                user.setStar(0);
            }
        }
        return true;
    }

    public static boolean updateSignature(long id, String signature) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[13], signature);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setSignature(signature);
        }
        return true;
    }

    public static String getNotename(long id) {
        return UserDao.getNotename(id);
    }

    /**
     * Resets the friend flag, note name and note text in one update on the rows selected by
     * USER_LITERALS[15], then applies the same three resets to every cached user.
     */
    public static boolean clearNotes() {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[10], 0);
        cv.put(USER_LITERALS[16], "");
        cv.put(USER_LITERALS[12], "");
        ConversationDb.update(USER_LITERALS[7], cv, USER_LITERALS[15], null);
        Iterator<UserInfoImpl> iterator = usersById.values().iterator();
        while (iterator.hasNext()) {
            UserInfoImpl user = iterator.next();
            if (user != null) {
                user.setFriend(false);
                user.setNotename("");
                user.setNoteText("");
            }
        }
        return true;
    }

    public static boolean updateBirthday(long id, String birthday) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[5], birthday);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setBirthday(birthday);
        }
        return true;
    }

    public static String getNoteText(long id) {
        return UserDao.getNoteText(id);
    }

    /**
     * Drops only the in-memory entries; the database is untouched, and later reads reload users
     * from UserDao.
     */
    public static void clear() {
        usersById.clear();
    }

    public static boolean updateRegion(long id, String region) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[14], region);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setRegion(region);
        }
        return true;
    }

    public static boolean updateAddress(long id, String address) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[3], address);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setAddress(address);
        }
        return true;
    }

    public static String[] getUserNameAndKey(long id) {
        return UserDao.getUserNameAndKey(id);
    }

    /**
     * The long id is boxed to Long for the map lookup; a miss returns null.
     */
    private static UserInfoImpl getCached(long id) {
        return usersById.get(id);
    }

    public static boolean updateRemark(long id, String remark) {
        ContentValues cv = new ContentValues();
        cv.put(USER_LITERALS[9], remark);
        UserDao.updateById(cv, id);
        UserInfoImpl cached = getCached(id);
        if (cached != null) {
            cached.setRemark(remark);
        }
        return true;
    }

    // Decodes the string table with a rotating XOR key.
    static {
        // Seventeen slots: the default branch fills q[0], cases 0 to 14 fill q[1] to q[15], and
        // case 15 fills q[16] and publishes the array to USER_LITERALS, ending the loop.
        String[] q = new String[17];

        int i = 0;
        int i0 = -1;
        String ss = "";

        outer:
        while (true) {
            char[] cs = ss.toCharArray();
            int i1 = cs.length;
            int i2 = 0;
            // b starts true only for a one-character string, so that case goes straight to the
            // transform branch; any other length checks first.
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
                                i = 6;
                                ss = "";
                                i0 = 5;
                                continue outer;
                            case 5:
                                q[i] = ss;
                                i = 7;
                                ss = "";
                                i0 = 6;
                                continue outer;
                            case 6:
                                q[i] = ss;
                                i = 8;
                                ss = "";
                                i0 = 7;
                                continue outer;
                            case 7:
                                q[i] = ss;
                                i = 9;
                                ss = "";
                                i0 = 8;
                                continue outer;
                            case 8:
                                q[i] = ss;
                                i = 10;
                                ss = "";
                                i0 = 9;
                                continue outer;
                            case 9:
                                q[i] = ss;
                                i = 11;
                                ss = "";
                                i0 = 10;
                                continue outer;
                            case 10:
                                q[i] = ss;
                                i = 12;
                                ss = "";
                                i0 = 11;
                                continue outer;
                            case 11:
                                q[i] = ss;
                                i = 13;
                                ss = "";
                                i0 = 12;
                                continue outer;
                            case 12:
                                q[i] = ss;
                                i = 14;
                                ss = "";
                                i0 = 13;
                                continue outer;
                            case 13:
                                q[i] = ss;
                                i = 15;
                                ss = "";
                                i0 = 14;
                                continue outer;
                            case 14:
                                q[i] = ss;
                                i = 16;
                                ss = "";
                                i0 = 15;
                                continue outer;
                            case 15:
                                q[i] = ss;
                                USER_LITERALS = q;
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
                        // The key cycles through five constants by character position modulo 5.
                        switch (i3 % 5) {
                            case 0: {
                                i5 = 57;
                                break;
                            }
                            case 1: {
                                i5 = 71;
                                break;
                            }
                            case 2: {
                                i5 = 18;
                                break;
                            }
                            case 3: {
                                i5 = 81;
                                break;
                            }
                            default: {
                                i5 = 72;
                            }
                        }
                        cs0[i2] = (char) (i5 ^ ch);
                        i2 = i3 + 1;
                        // i1 is nonzero whenever a character exists at i2, so each pass transforms
                        // exactly one character before returning to the check.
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

    /**
     * Orders users by the position of their id in the list it was built with. An id not in the
     * list gets index -1 and sorts before all listed ones, and a repeated id uses its first
     * position.
     */
    public static final class IdOrderComparator implements Comparator<UserInfo> {
        private List<Long> ids;

        public IdOrderComparator(List<Long> ids) {
            this.ids = ids;
        }

        @Override
        public final int compare(UserInfo left, UserInfo right) {

            int leftIndex;
            int rightIndex;

            // List.indexOf scans from the start, so each comparison costs time linear in the
            // length of ids.
            leftIndex = ids.indexOf(left.getUserID());
            rightIndex = ids.indexOf(right.getUserID());

            if (leftIndex > rightIndex) {
                return 1;
            } else if (leftIndex < rightIndex) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
