package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.message.JsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A message. Its JSON form (toJson, and what MessageUtils.parseMessage reads) holds the non-transient fields;
 * the server id and time come with the packet, the rest is local.
 */
public class MessageImpl extends Message {
    private int version;
    private ConversationType targetType;
    private String targetId;
    private String targetName;
    private String targetAppkey;
    private String fromId;
    private String fromName;
    private String fromAppkey;
    @SerializedName("content_type")
    private String contentTypeName;
    @SerializedName("content")
    private JsonElement contentJson;
    private List<Long> atList;

    private transient int id;
    private transient MessageContent content;
    private transient ContentType contentType;
    private transient MessageDirect direct;
    private transient MessageStatus status;
    private transient Long serverMessageId = 0L;
    private transient long createTime;
    private transient Object targetInfo;
    private transient MessageSendingOptions sendingOptions;
    private transient Integer readFlag;
    transient String sourceAppKey;
    /** the message JSON as received, kept when its content type is unknown */
    public transient String originalJson;

    MessageImpl() {
    }

    public MessageImpl(MessageDirect direct, MessageContent content, String fromId, String fromAppKey, String fromName,
            String targetId, String targetAppKey, String targetName, ConversationType targetType,
            List<Long> atUserIds) {
        this.direct = direct;
        this.content = content;
        this.fromId = fromId;
        this.fromAppkey = fromAppKey;
        this.fromName = fromName;
        this.targetId = targetId;
        this.targetAppkey = targetAppKey;
        this.targetName = targetName;
        this.targetType = targetType;
        this.atList = atUserIds;
    }

    /** a new message: version 1, its content's type, and created (sent) or received */
    public void init() {
        version = 1;
        contentType = content.getContentType();
        contentTypeName = contentType.toString();
        status = direct == MessageDirect.send ? MessageStatus.created : MessageStatus.receive_success;
    }

    public String toJson() {
        if (content != null) {
            contentJson = JsonUtils.toJsonTree(content);
        }
        return JsonUtils.toJson(this);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public JsonElement getContentJson() {
        return contentJson;
    }

    @Override
    public Long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getVersion() {
        return version;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public String getTargetID() {
        return targetId;
    }

    public void setTargetID(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetAppKey() {
        return targetAppkey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppkey = targetAppKey;
    }

    public String getFromID() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAppKey() {
        return fromAppkey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppkey = fromAppKey;
    }

    public List<Long> getAtList() {
        return atList;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    public void setSendingOptions(MessageSendingOptions sendingOptions) {
        this.sendingOptions = sendingOptions;
    }

    public void setReadFlag(Integer readFlag) {
        this.readFlag = readFlag;
    }
}
