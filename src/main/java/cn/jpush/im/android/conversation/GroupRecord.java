package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

/**
 * A group event (such as members joining) shown as a message of the group's conversation.
 */
public class GroupRecord extends MessageContent {

    @Override
    public ContentType getContentType() {
        return ContentType.event;
    }
}
