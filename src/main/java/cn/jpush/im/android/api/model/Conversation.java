package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A single or group chat with its messages.
 */
public abstract class Conversation implements Serializable {
    protected String id;
    protected ConversationType type;
    protected String targetId;
    /** UserInfo of a single chat's target, GroupInfo of a group chat; read by the callbacks that fill it in */
    public Object targetInfo;
    protected String title;
    protected File avatar;
    protected int unReadMsgCnt;
    protected long lastMsgDate;
    protected ContentType latestType;
    protected String latestText;
    protected Message latestMessage;

    public String getId() {
        return id;
    }

    public ConversationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public File getAvatarFile() {
        return avatar;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public abstract Message createLocationMessage(double latitude, double longitude, int scale, String address);

    public abstract Message createSendCustomMessage(Map<? extends String, ? extends String> map);

    public abstract Message createSendCustomMessage(Map<? extends String, ? extends String> map, String fromName);

    public abstract Message createSendFileMessage(File file, String fileName)
            throws FileNotFoundException, JMFileSizeExceedException;

    public abstract Message createSendFileMessage(File file, String fileName, String fromName)
            throws FileNotFoundException, JMFileSizeExceedException;

    public abstract Message createSendImageMessage(File file) throws FileNotFoundException;

    public abstract Message createSendImageMessage(File file, String fromName) throws FileNotFoundException;

    public abstract Message createSendMessage(MessageContent content);

    public abstract Message createSendMessage(MessageContent content, String fromName);

    public abstract Message createSendMessage(MessageContent content, List<UserInfo> atList, String fromName);

    public abstract Message createSendMessageAtAllMember(MessageContent content, String fromName);

    public abstract Message createSendTextMessage(String text);

    public abstract Message createSendTextMessage(String text, String fromName);

    public abstract Message createSendVoiceMessage(File file, int duration) throws FileNotFoundException;

    public abstract Message createSendVoiceMessage(File file, int duration, String fromName)
            throws FileNotFoundException;

    public abstract boolean deleteAllMessage();

    public abstract boolean deleteMessage(int msgId);

    public abstract List<Message> getAllMessage();

    public abstract long getLastMsgDate();

    public abstract Message getLatestMessage();

    public abstract String getLatestText();

    public abstract ContentType getLatestType();

    public abstract Message getMessage(int msgId);

    public abstract List<Message> getMessagesFromNewest(int offset, int limit);

    public abstract List<Message> getMessagesFromOldest(int offset, int limit);

    public abstract String getTargetAppKey();

    public abstract String getTargetId();

    public abstract Object getTargetInfo();

    public abstract boolean resetUnreadCount();

    public abstract void retractMessage(Message message, BasicCallback callback);

    public abstract boolean setUnReadMessageCnt(int count);

    public abstract boolean updateMessageExtra(Message message, String key, Boolean value);

    public abstract boolean updateMessageExtra(Message message, String key, Number value);

    public abstract boolean updateMessageExtra(Message message, String key, String value);

    public abstract boolean updateMessageExtras(Message message, Map<String, String> extras);
}
