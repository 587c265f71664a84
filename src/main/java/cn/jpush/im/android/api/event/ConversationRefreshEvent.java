package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

/**
 * Posted on the EventBus when a conversation's messages or information changed.
 */
public class ConversationRefreshEvent {
    public enum Reason {
        MSG_ROAMING_COMPLETE, CONVERSATION_INFO_UPDATED
    }

    private final Conversation conversation;
    private final Reason reason;

    public ConversationRefreshEvent(Conversation conversation, Reason reason) {
        this.conversation = conversation;
        this.reason = reason;
    }
}
