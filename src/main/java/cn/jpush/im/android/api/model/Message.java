package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

public abstract class Message {

    /** local id of the message in its conversation */
    public abstract int getId();

    public abstract MessageContent getContent();

    public abstract Long getServerMessageId();

    public abstract long getCreateTime();

    public abstract ContentType getContentType();
}
