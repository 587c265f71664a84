/*
 * Tests MessageUtils as it turns JSON message bodies into MessageImpl objects, reads them out of
 * MessagePacket wrappers, and files them into local conversations. Each test starts from a fresh
 * ImFixture and registers on the default EventBus. Response codes from MessageEvent and whole
 * OfflineMessageEvent objects land in one list, in the order they are posted. The json and packet
 * helpers build the inputs. The assertions then check the parsed fields, the stored conversation's
 * counts and the recorded events.
 */
package cn.jpush.im.android.message;

import cn.jpush.im.android.ImFixture;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.conversation.MessageImpl;
import cn.jpush.im.android.storage.ConversationStore;
import cn.jpush.im.android.protocol.im.proto.MessagePacket;

import com.google.protobuf.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static cn.jpush.im.android.ImFixture.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    private ImFixture im;
    /**
     * Filled by both subscribers, so it mixes boxed Integer codes with OfflineMessageEvent
     * objects; assertions compare it with lists of ints or cast single elements.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only the code is kept, so a test can compare the whole sequence with a plain list such
        // as [871313, 871314].
        events.add(event.getResponseCode());
    }

    @Subscribe
    public void onEvent(OfflineMessageEvent event) {
        // The whole event is kept because the roaming test reads the size of its offline message
        // list.
        events.add(event);
    }

    @Before
    public void setUp() {
        im = new ImFixture();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering here keeps this instance from hearing events posted by later tests, which
        // would run against a different events list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * from_name is the sender upper-cased, so "kim" gives "KIM", which later shows up as target
     * name or conversation title. A null targetType leaves the target_type key out entirely.
     * content is pasted in raw, so it must already be JSON such as "{}".
     */
    private static String json(String from, String target, String targetType, String type, String content) {
        return "{\"version\":1,\"from_id\":\"" + from + "\",\"from_name\":\"" + from.toUpperCase() + "\",\"target_id\":\""
                + target + "\"" + (targetType == null ? "" : ",\"target_type\":\"" + targetType + "\"")
                + ",\"content_type\":\"" + type + "\",\"content\":" + content + "}";
    }

    /**
     * The JSON becomes the body's UTF-8 bytes; the notification and setting flags are all false
     * and their byte fields empty.
     */
    private static MessagePacket packet(long fromUid, long msgId, long time, String json) {
        return new MessagePacket(fromUid, msgId, time, new MessagePacket.MessageBody(ByteString.copyFromUtf8(json),
                new MessagePacket.Notification(false, ByteString.EMPTY, ByteString.EMPTY, ByteString.EMPTY)),
                new MessagePacket.Setting(false));
    }

    @Test
    public void parseMessageReadsAVersionOneMessage() {
        // The arguments after the JSON are direction, server message id 11 and create time 1000,
        // and each one is checked back below.
        MessageImpl sent = MessageUtils.parseMessage(json("me", "kim", "single", "text", "{\"text\":\"hi\"}"),
                MessageDirect.send, 11L, 1000L, null, true);
        assertEquals("hi", ((TextContent) sent.getContent()).getText());
        assertEquals(MessageStatus.send_success, sent.getStatus());
        assertEquals("kim", sent.getTargetID());
        assertEquals(Long.valueOf(11L), sent.getServerMessageId());
        assertEquals(1000L, sent.getCreateTime());
        // The JSON carries no app key, so the parsed message takes the fixture's APP_KEY.
        assertEquals(APP_KEY, sent.getFromAppKey());

        // a received single chat is the sender's conversation, also when the target type is left out
        MessageImpl received = MessageUtils.parseMessage(json("kim", "me", null, "text", "{\"text\":\"yo\"}"),
                MessageDirect.receive, 12L, 2000L, null, true);
        assertEquals(ConversationType.single, received.getTargetType());
        assertEquals("kim", received.getTargetID());
        // The target name comes from from_name, here "KIM" built by the json helper.
        assertEquals("KIM", received.getTargetName());
        assertEquals(MessageStatus.receive_success, received.getStatus());

        MessageImpl media = MessageUtils.parseMessage(json("kim", "me", "single", "image", "{}"),
                MessageDirect.receive, 13L, 3000L, null, true);
        assertTrue(media.getContent() instanceof ImageContent);
        // The image is parsed into an ImageContent, yet with empty content its status is
        // receive_fail, where the text message above got receive_success.
        assertEquals(MessageStatus.receive_fail, media.getStatus());
    }

    @Test
    public void unreadableMessagesGiveNullAndAnEvent() {
        // Only the version number changes, from 1 to 2, so the null result follows from the
        // version alone.
        String other = json("kim", "me", "single", "text", "{}").replace("\"version\":1", "\"version\":2");
        assertNull(MessageUtils.parseMessage(other, MessageDirect.receive, 1L, 1L, null, true));
        String noSender = json("kim", "me", "single", "text", "{}").replace("\"from_id\":\"kim\",", "");
        assertNull(MessageUtils.parseMessage(noSender, MessageDirect.receive, 1L, 1L, null, true));
        // Truncated JSON that cannot be parsed at all.
        assertNull(MessageUtils.parseMessage("{\"version\":", MessageDirect.receive, 1L, 1L, null, true));
        // Three null results post only two codes, so one of the three failures returns null
        // without posting a MessageEvent.
        assertEquals(Arrays.<Object>asList(871313, 871314), events);

        String gif = json("kim", "me", "single", "gif", "{}");
        // An unrecognised content_type still yields a message; it gets ContentType.unknown and
        // keeps the input text verbatim in originalJson.
        MessageImpl unknown = MessageUtils.parseMessage(gif, MessageDirect.receive, 1L, 1L, null, true);
        assertEquals(ContentType.unknown, unknown.getContentType());
        assertEquals(gif, unknown.originalJson);
    }

    @Test
    public void toMessageStoresTheMessageInItsConversation() {
        im.server.registerUser("lea", APP_KEY, "Lea");
        // toMessage reads sender, message id 21 and time 1000 from the packet, then stores the
        // result in the sender's single conversation.
        Message text = MessageUtils.toMessage(packet(77L, 21L, 1000L, json("lea", "me", "single", "text",
                "{\"text\":\"hello\"}")));
        MessageUtils.toMessage(packet(77L, 22L, 2000L, json("lea", "me", "single", "custom", "{}")));

        LocalConversation conversation = ConversationStore.getInstance().findOrLoadConversation(ConversationType.single,
                "lea", APP_KEY);
        // Both the text and the custom message are stored under "lea".
        assertEquals(2, conversation.getAllMessage().size());
        assertEquals(text.getId(), conversation.getMessageById(21L).getId());
        assertEquals("LEA", conversation.getTitle());
        // Two received messages are stored but the unread count is 1, so only one of them is
        // counted.
        assertEquals(1, conversation.getUnReadMsgCnt());

        assertNull(MessageUtils.toMessage(null));
        // This is the only event posted in this test: neither stored message posts one, and the
        // null packet posts a single code.
        assertEquals(Collections.<Object>singletonList(871315), events);
    }

    @Test
    public void loadMessagesRoamsThemInTimeOrder() {
        im.server.registerUser("max", APP_KEY, "Max");
        long me = im.me.getUserID();
        List<MessagePacket> packets = Arrays.asList(
                packet(78L, 33L, 3000L, json("max", "me", "single", "text", "{\"text\":\"3\"}")),
                packet(me, 31L, 1000L, json("me", "max", "single", "text", "{\"text\":\"1\"}")),
                packet(78L, 32L, 2000L, json("max", "me", "single", "text", "{\"text\":\"2\"}")),
                packet(78L, 34L, 4000L, json("max", "me", "single", "custom", "{}")));

        // Packets are handed over in the order 33, 31, 32, 34. Ids 32 to 34 go in the first id
        // list and the second list is empty.
        List<MessageImpl> roamed = MessageUtils.loadMessages(me, packets, Arrays.asList(32L, 33L, 34L),
                Collections.<Long>emptyList());

        List<Long> ids = new ArrayList<Long>();
        for (MessageImpl message : roamed) {
            ids.add(message.getServerMessageId());
        }
        // The result comes back sorted by create time, 1000 to 4000, not in input order.
        assertEquals(Arrays.asList(31L, 32L, 33L, 34L), ids);
        LocalConversation conversation = ConversationStore.getInstance().findOrLoadConversation(ConversationType.single,
                "max", APP_KEY);
        assertEquals(4, conversation.getAllMessage().size());
        // Three of the four messages come from max, but only two count as unread.
        assertEquals(2, conversation.getUnReadMsgCnt());
        assertEquals(Long.valueOf(34L), conversation.getLatestMessage().getServerMessageId());
        // The first recorded event is an OfflineMessageEvent listing three messages, one fewer
        // than the four roamed.
        assertEquals(3, ((OfflineMessageEvent) events.get(0)).getOfflineMessageList().size());
        assertNotNull(conversation.getMessageById(31L));
    }
}
