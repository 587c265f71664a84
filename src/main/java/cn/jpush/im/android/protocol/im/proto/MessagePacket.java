/*
 * Carries one delivered chat message as plain values: the sender's uid, the server message id, the
 * creation time, a body holding the content JSON with its notification texts, and a setting that
 * can turn notification off. Every field is final and set once by a constructor. The nested types
 * hold data only, with getters and no logic. Text fields stay as protobuf ByteString bytes, so
 * whoever reads them decides how to decode them.
 */
package cn.jpush.im.android.protocol.im.proto;

import com.google.protobuf.ByteString;

/**
 * A chat message as the server delivers it: sender, server id, time, the message JSON and how to notify.
 * Written by hand, since MessageUtils reads its flags as isX().
 */
public final class MessagePacket {
    private final long fromUid;
    private final long messageId;
    private final long createTime;
    private final MessageBody messageBody;
    private final Setting setting;

    /**
     * Stores the arguments as given without checks, so a null body or setting comes back from its
     * getter as null.
     */
    public MessagePacket(long fromUid, long messageId, long createTime, MessageBody messageBody, Setting setting) {
        this.fromUid = fromUid;
        this.messageId = messageId;
        this.createTime = createTime;
        this.messageBody = messageBody;
        this.setting = setting;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public Setting getSetting() {
        return setting;
    }

    public static final class MessageBody {
        /**
         * Raw bytes of the message content JSON; this class does not decode them, so charset and
         * parsing are up to the reader.
         */
        private final ByteString contentJson;
        private final Notification notification;

        public MessageBody(ByteString contentJson, Notification notification) {
            this.contentJson = contentJson;
            this.notification = notification;
        }

        public ByteString getContentJson() {
            return contentJson;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public static final class Notification {
        private final boolean customEnabled;
        private final ByteString title;
        private final ByteString text;
        private final ByteString atPrefix;

        public Notification(boolean customEnabled, ByteString title, ByteString text, ByteString atPrefix) {
            this.customEnabled = customEnabled;
            this.title = title;
            this.text = text;
            this.atPrefix = atPrefix;
        }

        public boolean isCustomEnabled() {
            return customEnabled;
        }

        public ByteString getTitle() {
            return title;
        }

        public ByteString getText() {
            return text;
        }

        public ByteString getAtPrefix() {
            return atPrefix;
        }
    }

    public static final class Setting {
        /**
         * True turns notification off; it travels in its own type, apart from the notification
         * texts in MessageBody.
         */
        private final boolean notificationDisabled;

        public Setting(boolean notificationDisabled) {
            this.notificationDisabled = notificationDisabled;
        }

        public boolean isNotificationDisabled() {
            return notificationDisabled;
        }
    }
}
