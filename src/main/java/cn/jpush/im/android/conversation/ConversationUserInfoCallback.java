/*
 * Applies the result of a user-info lookup to a LocalConversation. On response code 0 it merges
 * the returned user into the UserInfoImpl already held in the conversation's targetInfo, passing
 * three false flags to update. On any other code it only logs a warning from its two-entry string
 * table. The static initializer fills that table before any callback runs.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.message.Logger;

final class ConversationUserInfoCallback extends GetUserInfoCallback {
    /**
     * Two entries filled in slot order; index 1 is the log tag and index 0 the warning text.
     */
    private static final String[] STRINGS;
    final LocalConversation conversation;

    // Decodes the obfuscated string table
    static {
        // Each character is XORed with a key chosen by position mod 5 (91, 52, 98, 104, 93);
        // position 4 uses key 93. Each finished string is interned into slot 0, then slot 1, and
        // only then is the table published to STRINGS.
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
                                key = 91;
                                break;
                            case 1:
                                key = 52;
                                break;
                            case 2:
                                key = 98;
                                break;
                            case 3:
                                key = 104;
                                break;
                            default:
                                key = 93;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = index + 1;
                        // One character per pass; the outer loop decides after each pass whether
                        // the string is complete.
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

    ConversationUserInfoCallback(LocalConversation localConversation) {
        super(false);
        conversation = localConversation;
    }

    @Override
    public final void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
        // Code 0 means success. Merging into the existing object keeps any holder of
        // conversation.targetInfo up to date without swapping references.
        if (responseCode == 0) {
            ((UserInfoImpl) conversation.targetInfo).update((UserInfoImpl) userInfo, false, false, false);
        } else {
            Logger.w(STRINGS[1], STRINGS[0]);
        }
    }
}
