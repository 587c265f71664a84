/*
 * Writes a list of users to the user table as a ConversationDb.Transaction by passing each
 * element, in list order, to UserDao.insertOrUpdateUser with the same notify and field-selection
 * flags. The constructor only stores the list and the flags, and nothing happens until execute
 * runs. execute logs once before and once after the loop and returns null instead of an
 * AsyncResult. The per-user boolean results are dropped, so one failed row neither stops the loop
 * nor shows in the return value. The static block fills the strings table used for the log tag and
 * messages when the class loads.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.task.AsyncResult;

import java.util.Iterator;
import java.util.List;

final class BatchUserSaver implements ConversationDb.Transaction {

    /**
     * strings[0] is passed as the log tag; strings[2] is logged before the loop and strings[1]
     * after it.
     */
    private static final String[] strings;
    /**
     * Raw List: execute casts every element to UserInfoImpl, so any other element type throws
     * ClassCastException and the rest of the list is left unsaved.
     */
    final List users;
    final boolean notify;
    final boolean withBlacklist;
    final boolean withNoteInfo;
    final boolean withNoDisturb;

    /**
     * The constructor takes the flags in the order blacklist, no-disturb, note-info, and execute
     * passes them in that same order, which matches insertOrUpdateUser's signature. Keep the two
     * orders in step if parameters are added.
     */
    BatchUserSaver(List users, boolean notify, boolean withBlacklist, boolean withNoDisturb, boolean withNoteInfo) {
        this.users = users;
        this.notify = notify;
        this.withBlacklist = withBlacklist;
        this.withNoDisturb = withNoDisturb;
        this.withNoteInfo = withNoteInfo;
    }

    @Override
    public final AsyncResult<Void> execute() {
        Logger.d(strings[0], strings[2]);
        final Iterator iterator = users.iterator();
        while (iterator.hasNext()) {
            // A null element is not skipped here: insertOrUpdateUser logs an error for it, returns
            // false, and the loop carries on with the next user.
            UserDao.insertOrUpdateUser((UserInfoImpl) iterator.next(), notify, withBlacklist, withNoDisturb, withNoteInfo);
        }
        Logger.d(strings[0], strings[1]);
        // Returns null rather than a completed AsyncResult, so whatever runs the transaction must
        // accept a null result.
        return null;
    }

    // Decodes the obfuscated string table
    static {
        // Three slots are filled in order 0, 1 and 2, one per pass of the outer loop. strings is
        // assigned only when slot 2 is written, so the field is set once, after the table is
        // complete.
        String[] decoded = new String[3];
        String encoded = "";
        int step = -1;
        int index = 0;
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
                        // Each char is XORed with one of five keys chosen by its position modulo
                        // 5, so the key pattern repeats every five chars.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 49;
                                break;
                            case 1:
                                key = 114;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 31;
                                break;
                            default:
                                key = 123;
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
                    // step tracks the slot just finished: -1 (default) writes slot 0, 0 writes
                    // slot 1, and 1 writes slot 2 and leaves the outer loop.
                    switch (step) {
                        case 0:
                            decoded[index] = intern;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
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
