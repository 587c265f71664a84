/*
 * Applies the result of a group-info lookup to a LocalConversation. On response code 0 it merges
 * the returned group into the object already held in the conversation's targetInfo, which must be
 * a GroupInfoImpl. On any other code it logs a warning using two entries from its own string
 * table. The static initializer fills that table before any callback can run.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.message.Logger;

final class ConversationGroupInfoCallback extends GetGroupInfoCallback {
    /**
     * Two entries, filled in slot order by the static initializer: index 1 is the log tag and
     * index 0 the message on the failure path.
     */
    private static final String[] STRINGS;
    final LocalConversation conversation;

    // Decodes the obfuscated string table
    static {
        // Each character is XORed with a key picked by its position mod 5 (12, 108, 16, 45, 103);
        // position 7 gives 7 % 5 = 2 and key 16. The result is interned and stored in slot 0, then
        // the loop runs again for slot 1. STRINGS is published only after both slots are written.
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
                                key = 12;
                                break;
                            case 1:
                                key = 108;
                                break;
                            case 2:
                                key = 16;
                                break;
                            case 3:
                                key = 45;
                                break;
                            default:
                                key = 103;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = index + 1;
                        // Exits after one character, so each pass of the outer loop advances pos
                        // by one and then rechecks whether the string is finished.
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

    ConversationGroupInfoCallback(LocalConversation localConversation) {
        super(false);
        conversation = localConversation;
    }

    @Override
    public final void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo) {
        // The update is made in place rather than by replacing targetInfo, so anything holding the
        // same placeholder object sees the new group data.
        if (responseCode == 0) {
            ((GroupInfoImpl) conversation.targetInfo).update((GroupInfoImpl) groupInfo);
        } else {
            Logger.w(STRINGS[1], STRINGS[0]);
        }
    }
}
