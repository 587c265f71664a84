/*
 * Turns server message packets into MessageImpl objects that are attached to local conversations.
 * toMessage decides the direction by comparing the sender uid with the session uid. createMessage
 * then builds sending options from the packet's notification settings, has parseMessage check and
 * normalize the JSON body, and hands the result to the conversation that ConversationStore creates
 * or returns. loadMessages does the same for a batch of packets, counting unread messages and
 * tracking the newest one, then passes the time-sorted list to roamMessages. Failures are logged,
 * and some also post a MessageEvent on the default EventBus.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.MessageImpl;
import cn.jpush.im.android.storage.ConversationStore;
import org.greenrobot.eventbus.EventBus;
import cn.jpush.im.android.protocol.im.proto.MessagePacket;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MessageUtils
{
  /**
   * Filled once in the static initializer; every log tag and log text in this class is taken from
   * it by index.
   */
  private static final String[] strings;
  
  static
  {
    strings = new String[] {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
  }
  
  // XOR with a five-value repeating key
  private static String decode(String encoded)
  {
    // The do-while body runs once even for an empty input, so the index guard on the assignment
    // keeps it from writing into an empty array; the result is interned.
    char[] chars = encoded.toCharArray();
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 43;
        break;
      case 1: 
        key = 12;
        break;
      case 2: 
        key = 74;
        break;
      case 3: 
        key = 92;
        break;
      default: 
        key = 5;
        break;
      }
      if (index < chars.length) chars[index] = (char)(key ^ chars[index]);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  public static Message toMessage(MessagePacket packet)
  {
    Message message = null;
    // A packet whose sender uid equals the session uid is the user's own message (send); any other
    // packet is received. The server message id and create time are passed through unchanged.
    if (packet != null) {
      message = createMessage(packet, 
        packet.getFromUid() == ClientSession.getUid() ? MessageDirect.send : MessageDirect.receive, 
        packet.getMessageId(), packet.getCreateTime()
      );
    } else {
      // A null packet is logged, a MessageEvent with code 871315 is posted, and null is returned.
      Logger.e(strings[3], strings[6]);
      MessageEvent event = new MessageEvent(871315, strings[2], null);
      EventBus.getDefault().post(event);
    }
    return message;
  }
  
  private static Message createMessage(MessagePacket packet, MessageDirect direct, long messageId, long createTime)
  {
    String json = packet.getMessageBody().getContentJson().toStringUtf8();
    // An empty JSON body skips parsing and goes to the else branch, which logs and posts the same
    // 871315 event as a null packet.
    if (!TextUtils.isEmpty(json))
    {
      try
      {
        Logger.i(strings[3], new StringBuilder(strings[4]).append(json).toString());
        MessageSendingOptions options = new MessageSendingOptions();
        // The showNotification option is the negation of the packet's disabled flag; title, text
        // and at-prefix are decoded from UTF-8 bytes.
        options.setShowNotification(!packet.getSetting().isNotificationDisabled());
        options.setCustomNotificationEnabled(packet.getMessageBody().getNotification().isCustomEnabled());
        options.setNotificationTitle(packet.getMessageBody().getNotification().getTitle().toStringUtf8());
        options.setNotificationText(packet.getMessageBody().getNotification().getText().toStringUtf8());
        options.setNotificationAtPrefix(packet.getMessageBody().getNotification().getAtPrefix().toStringUtf8());
        // postEvent is true, so rejections inside parseMessage post their own events in addition
        // to this method returning null.
        MessageImpl parsed = parseMessage(json, direct, messageId, createTime, options, true);
        MessageImpl result;
        if (parsed == null)
        {
          result = null;
        }
        else
        {
          LocalConversation conversation = obtainConversation(parsed);
          if (conversation == null)
          {
            Logger.w(strings[3], strings[1]);
            result = null;
          }
          else
          {
            // The count argument is 1 for every content type except custom, which passes 0; this
            // matches loadMessages, where custom messages never add to the unread count. The
            // message returned by addIncoming, not the parsed one, is what this method returns.
            result = conversation.addIncoming(parsed, parsed.getContentType() != ContentType.custom ? 1 : 0);
            result.setTargetInfo(conversation.getTargetInfo());
          }
        }
        Logger.i(strings[3], new StringBuilder(strings[5]).append(result).toString());
        return result;
      }
      catch (Exception e)
      {
        // Any exception during parsing or conversation lookup is logged, the 871315 event is
        // posted, and control falls through to return null.
        Logger.e(strings[3], new StringBuilder(strings[0]).append(e.getMessage()).toString(), e);
        MessageEvent event = new MessageEvent(871315, strings[2], null);
        EventBus.getDefault().post(event);
      }
    }
    else
    {
      Logger.e(strings[3], strings[6]);
      MessageEvent event = new MessageEvent(871315, strings[2], null);
      EventBus.getDefault().post(event);
    }
    return null;
  }
  
  /**
   * Deserializes with JsonUtils and accepts the result only if version is above zero, target and
   * sender IDs are non-empty, and both the type name and the content are non-null. Only version 1
   * passes: for example, version 2 with all fields present passes this check, then fails the next
   * one and posts event 871313 when postEvent is set. Returns null on any rejection.
   */
  public static MessageImpl parseMessage(String json, MessageDirect direct, long messageId, long createTime, MessageSendingOptions options, boolean postEvent)
  {
    MessageImpl message = JsonUtils.fromJson(json, MessageImpl.class);
    if (message == null)
    {
      Logger.w(strings[3], strings[19]);
    }
    else
    {
      int version = message.getVersion();
      String targetID = message.getTargetID();
      String fromID = message.getFromID();
      String contentTypeName = message.getContentTypeName();
      JsonElement content = message.getContentJson();
      if (version > 0 && !TextUtils.isEmpty(targetID) && !TextUtils.isEmpty(fromID) && contentTypeName != null && content != null)
      {
        if (1 != message.getVersion())
        {
          String reason = strings[20];
          Logger.e(strings[3], new StringBuilder(strings[15]).append(reason).append(strings[11]).append(message.getVersion()).toString());
          if (postEvent)
          {
            MessageEvent event = new MessageEvent(871313, reason, null);
            EventBus.getDefault().post(event);
          }
          message = null;
        }
        else
        {
          ConversationType targetType = message.getTargetType();
          String targetAppKey = message.getTargetAppKey();
          String fromAppKey = message.getFromAppKey();
          // A missing target type defaults to single, and a single chat without a target app key
          // takes the app key from JCoreInterface; a missing sender app key is filled the same
          // way.
          if (targetType == null)
          {
            Logger.i(strings[3], strings[14]);
            message.setTargetType(ConversationType.single);
            targetType = ConversationType.single;
          }
          if (targetType == ConversationType.single && TextUtils.isEmpty(targetAppKey)) {
            message.setTargetAppKey(JCoreInterface.getAppKey());
          }
          if (TextUtils.isEmpty(fromAppKey))
          {
            Logger.i(strings[3], strings[18]);
            message.setFromAppKey(JCoreInterface.getAppKey());
          }
          // The server id and create time from the packet overwrite whatever the JSON carried.
          message.setServerMessageId(messageId);
          message.setCreateTime(createTime);
          ContentType type;
          try
          {
            // An unrecognized type name becomes ContentType.unknown and the raw JSON is kept in
            // originalJson; the received type name is stored either way.
            type = ContentType.valueOf(contentTypeName);
          }
          catch (IllegalArgumentException e)
          {
            Logger.w(strings[3], strings[10]);
            type = ContentType.unknown;
            message.originalJson = json;
          }
          message.setContentType(type);
          message.setContentTypeName(contentTypeName);
          message.setContent(MessageContent.fromJson(content, type));
          message.setDirect(direct);
          message.setSendingOptions(options);
          // Sent messages are marked send_success. For received single-chat messages the target
          // fields are replaced by the sender's, so the conversation is keyed on the peer rather
          // than on the current user. Media content is marked receive_fail and any other content
          // receive_success.
          if (direct == MessageDirect.send)
          {
            message.setStatus(MessageStatus.send_success);
          }
          else
          {
            if (targetType == ConversationType.single)
            {
              message.setTargetAppKey(message.getFromAppKey());
              message.setTargetID(message.getFromID());
              message.setTargetName(message.getFromName());
            }
            if (message.getContent() instanceof MediaContent) {
              message.setStatus(MessageStatus.receive_fail);
            } else {
              message.setStatus(MessageStatus.receive_success);
            }
          }
        }
      }
      else
      {
        // Logs every checked field value, and posts event 871314 only when postEvent is true.
        String reason = strings[13];
        Logger.e(strings[3], new StringBuilder(strings[15]).append(reason).append(strings[11]).append(version).append(strings[9]).append(targetID).append(strings[12]).append(fromID).append(strings[16]).append(contentTypeName).append(strings[17]).append(content).toString());
        if (postEvent)
        {
          MessageEvent event = new MessageEvent(871314, reason, null);
          EventBus.getDefault().post(event);
        }
        message = null;
      }
    }
    return message;
  }
  
  /**
   * Returns null for a null message; otherwise logs the message and its JSON at verbose level.
   */
  public static String toJson(MessageImpl message)
  {
    String result;
    if (message != null)
    {
      Logger.v(strings[3], new StringBuilder(strings[7]).append(message.toString()).toString());
      result = message.toJson();
      Logger.v(strings[3], new StringBuilder(strings[8]).append(result).toString());
    }
    else
    {
      result = null;
    }
    return result;
  }
  
  /**
   * Parses each packet as createMessage does. A received non-custom message counts as unread only
   * if its server id is in unreadIds. The conversation comes from the first message that parses,
   * and it is reused for every later message in the batch.
   */
  public static List<MessageImpl> loadMessages(long syncId, List<MessagePacket> packets, Collection<Long> unreadIds, Collection<Long> otherIds)
  {
    MessageImpl latest = null;
    int unreadCount = 0;
    List<MessageImpl> messages = new ArrayList<>();
    long currentUid = ClientSession.getUid();
    LocalConversation conversation = null;
    for (MessagePacket packet : packets)
    {
      MessageSendingOptions options = new MessageSendingOptions();
      options.setShowNotification(!packet.getSetting().isNotificationDisabled());
      options.setCustomNotificationEnabled(packet.getMessageBody().getNotification().isCustomEnabled());
      options.setNotificationTitle(packet.getMessageBody().getNotification().getTitle().toStringUtf8());
      options.setNotificationText(packet.getMessageBody().getNotification().getText().toStringUtf8());
      options.setNotificationAtPrefix(packet.getMessageBody().getNotification().getAtPrefix().toStringUtf8());
      MessageImpl message;
      if (packet.getFromUid() == currentUid)
      {
        message = parseMessage(packet.getMessageBody().getContentJson().toStringUtf8(), MessageDirect.send, packet.getMessageId(), packet.getCreateTime(), options, true);
      }
      else
      {
        message = parseMessage(packet.getMessageBody().getContentJson().toStringUtf8(), MessageDirect.receive, packet.getMessageId(), packet.getCreateTime(), options, true);
        if (message != null && ContentType.custom != message.getContentType() && unreadIds.contains(message.getServerMessageId())) {
          unreadCount++;
        }
      }
      if (message != null)
      {
        messages.add(message);
        if (conversation == null) {
          conversation = obtainConversation(message);
        }
        if (conversation != null) {
          message.setTargetInfo(conversation.getTargetInfo());
        }
        // Tracks the message with the greatest create time; on a tie the earlier one is kept. For
        // example, times 5, 3, 7 leave latest at 5, 5, then 7.
        if (latest != null && message.getCreateTime() <= latest.getCreateTime()) {
          message = latest;
        }
        latest = message;
      }
    }
    List<MessageImpl> result;
    // Returns null, not an empty list, when nothing parsed or no conversation could be obtained.
    if (messages.isEmpty())
    {
      result = null;
    }
    else if (conversation == null)
    {
      Logger.w(strings[3], strings[1]);
      result = null;
    }
    else
    {
      // Sorts ascending by create time before handing the list, the newest message and the unread
      // count to roamMessages.
      Collections.sort(messages, new MessageTimeComparator());
      result = conversation.roamMessages(syncId, messages, unreadIds, otherIds, latest, unreadCount);
    }
    return result;
  }
  
  /**
   * Creates or fetches the conversation from the message's target fields and create time. A single
   * chat is titled with the sender's name; any other type uses the target name. A null result from
   * the store is returned as null.
   */
  private static LocalConversation obtainConversation(MessageImpl message)
  {
    String targetID = message.getTargetID();
    String targetName = message.getTargetName();
    String targetAppKey = message.getTargetAppKey();
    ConversationType targetType = message.getTargetType();
    LocalConversation conversation = ConversationStore.getInstance().createConversation(targetType, targetID, targetAppKey, targetName, message.getCreateTime());
    if (conversation == null) {
      conversation = null;
    } else if (targetType == ConversationType.single) {
      conversation.setTitle(message.getFromName());
    } else {
      conversation.setTitle(targetName);
    }
    return conversation;
  }
  
  private static final class MessageTimeComparator
    implements Comparator<Message>
  {
    @Override
    public final int compare(Message message, Message other)
    {
      // Compares explicitly instead of subtracting, so two longs far apart cannot overflow when
      // cast to an int.
      return message.getCreateTime() > other.getCreateTime() ? 1 
        : message.getCreateTime() < other.getCreateTime() ? -1 : 0;
    }
  }
}
