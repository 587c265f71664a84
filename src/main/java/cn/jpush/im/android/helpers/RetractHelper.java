package cn.jpush.im.android.helpers;

import android.content.Context;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.protocol.request.RetractMessageRequest;
import cn.jpush.im.api.BasicCallback;

public final class RetractHelper {

    /**
     * Asks the server to retract the sent message serverMsgId of the signed-in user (uid); the callback gets the
     * server's answer.
     */
    public static void retract(Context context, long serverMsgId, long uid, LocalConversation conversation,
            Message message, BasicCallback callback) {
        // Returns at once. The send runs on the background executor, and the callback is called
        // later from the request's executor.
        new RetractMessageRequest(serverMsgId, conversation, message, callback).start();
    }
}
