/*
 * Robolectric tests of LocalConversation, each run against a fresh signed-in fixture. They cover
 * how each message kind is stored and read back, group at-lists, updates to stored messages,
 * deletion and the latest message, and unread counts. Further tests cover received messages,
 * retracting through the server, fetching the target's user or group info, and refusal when no
 * session is signed in. Conversations come from the shared ConversationStore. Work done in the
 * background is waited for with ImFixture.await.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.ImFixture;
import cn.jpush.im.android.UnreadCounter;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.storage.ConversationStore;
import cn.jpush.im.android.storage.GroupInfoCache;
import cn.jpush.im.api.BasicCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static cn.jpush.im.android.ImFixture.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalConversationTest {
    private ImFixture im;

    /**
     * A new fixture connects and signs in again, so no session state carries over between tests.
     */
    @Before
    public void setUp() {
        im = new ImFixture();
    }

    /**
     * Registers the peer with its upper-cased name as nickname, which lets the target-info test
     * wait for that nickname to arrive.
     */
    private LocalConversation single(String user) {
        im.server.registerUser(user, APP_KEY, user.toUpperCase());
        return ConversationStore.getInstance().createConversation(ConversationType.single, user, APP_KEY, user, 0L);
    }

    /**
     * The file must exist and hold content, since creating an image message from a missing path
     * throws FileNotFoundException.
     */
    private static File file(String name) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static List<ContentType> types(List<Message> messages) {
        List<ContentType> types = new ArrayList<ContentType>();
        for (Message message : messages) {
            types.add(message.getContentType());
        }
        return types;
    }

    @Test
    public void eachKindOfMessageIsStoredAndReadBack() throws Exception {
        // Six messages of different kinds are created in this order, and getAllMessage must return
        // them in the same order.
        LocalConversation conversation = single("bob");
        Message text = conversation.createSendTextMessage("hi");
        conversation.createSendImageMessage(file("a.png"));
        conversation.createSendVoiceMessage(file("a.amr"), 3);
        conversation.createSendFileMessage(file("a.txt"), "a.txt");
        conversation.createLocationMessage(39.9, 116.4, 15, "北京");
        Message custom = conversation.createSendCustomMessage(Collections.singletonMap("k", "v"));

        List<ContentType> all = types(conversation.getAllMessage());
        assertEquals(Arrays.asList(ContentType.text, ContentType.image, ContentType.voice,
                ContentType.file, ContentType.location, ContentType.custom), all);
        MessageImpl back = (MessageImpl) conversation.getMessage(text.getId());
        assertEquals("hi", ((TextContent) back.getContent()).getText());
        assertEquals(MessageDirect.send, back.getDirect());
        assertEquals("me", back.getFromID());
        assertEquals("bob", back.getTargetID());
        assertEquals(custom.getId(), conversation.getLatestMessage().getId());
        // the order argument is hidden: both give the stored order
        assertEquals(all.subList(1, 3), types(conversation.getMessagesFromOldest(1, 2)));
        // Offset 1 with count 2 gives image and voice here as well.
        assertEquals(all.subList(1, 3), types(conversation.getMessagesFromNewest(1, 2)));
        // A missing file fails at creation instead of storing a message.
        assertThrows(FileNotFoundException.class, () -> conversation.createSendImageMessage(new File("missing.png")));
    }

    @Test
    public void atListsAreStoredWithTheGroupMessage() {
        // A group conversation takes its numeric target id as text and no app key.
        LocalConversation group = ConversationStore.getInstance().createConversation(ConversationType.group, "4001",
                null, "group", 0L);
        List<UserInfo> atList = Collections.<UserInfo>singletonList(im.me);
        Message at = group.createSendMessage(new TextContent("@me"), atList, null);
        Message atAll = group.createSendMessageAtAllMember(new TextContent("@all"), null);

        assertEquals(Collections.singletonList(im.me.getUserID()), ((MessageImpl) group.getMessage(at.getId())).getAtList());
        // An at-all message stores a list holding only the id 1. A plain at-list stores the listed
        // users' ids.
        assertEquals(Collections.singletonList(1L), ((MessageImpl) group.getMessage(atAll.getId())).getAtList());
    }

    @Test
    public void updatesOfAStoredMessageAreReadBack() {
        LocalConversation conversation = single("dan");
        Message message = conversation.createSendTextMessage("draft");

        // Each update returns true once written. The reads below come from storage, not from the
        // message object.
        assertTrue(conversation.updateMessageStatus(message, MessageStatus.send_success));
        assertTrue(conversation.updateMessageTime(message, 5000L));
        assertTrue(conversation.updateMessageMsgId(message, 777L));
        assertTrue(conversation.updateMessageContent(message, new TextContent("final")));
        assertTrue(conversation.updateMessageExtra(message, "flag", Boolean.TRUE));
        assertTrue(conversation.updateMessageExtra(message, "count", 2));
        assertTrue(conversation.updateMessageExtras(message, Collections.singletonMap("tag", "x")));

        // Found through the server id 777 set by updateMessageMsgId, and it is the same local
        // message.
        MessageImpl back = (MessageImpl) conversation.getMessageById(777L);
        assertEquals(message.getId(), back.getId());
        assertEquals(MessageStatus.send_success, back.getStatus());
        assertEquals(5000L, back.getCreateTime());
        assertEquals("final", ((TextContent) back.getContent()).getText());
        String json = back.getContent().toJson();
        // Extras set one at a time and as a map all end up in the content's JSON, with their
        // boolean, number and string types kept.
        assertTrue(json, json.contains("\"flag\":true") && json.contains("\"count\":2") && json.contains("\"tag\":\"x\""));
        // what cannot be written is refused, not thrown
        assertFalse(conversation.updateMessageStatus(null, MessageStatus.send_success));
        // A zero server id and a null extra key are refused in the same way as a null message.
        assertFalse(conversation.updateMessageMsgId(message, 0L));
        assertFalse(conversation.updateMessageExtra(message, null, "v"));
    }

    @Test
    public void deletingMovesTheLatestMessageBack() {
        LocalConversation conversation = single("eve");
        Message first = conversation.createSendTextMessage("one");
        // The first message's time is set to 1000, so the second is the newer one and is the
        // latest before deletion.
        conversation.updateMessageTime(first, 1000L);
        Message second = conversation.createSendTextMessage("two");

        assertTrue(conversation.deleteMessage(second.getId()));
        assertNull(conversation.getMessage(second.getId()));
        // After the newest message is deleted, the latest message and latest text fall back to the
        // remaining one.
        assertEquals(first.getId(), conversation.getLatestMessage().getId());
        assertEquals("one", conversation.getLatestText());

        assertTrue(conversation.deleteAllMessage());
        assertTrue(conversation.getAllMessage().isEmpty());
        // With no messages left there is no latest message.
        assertNull(conversation.getLatestMessage());
    }

    @Test
    public void unreadCountsAreResetAndTheirWriteEndsAtTheHiddenTable() {
        LocalConversation conversation = single("fay");
        // Each addIncoming call with 1 raises the unread count by one here, reaching 2.
        conversation.addIncoming((MessageImpl) conversation.receiveMessage(new TextContent("a"), "Fay", "fay", APP_KEY,
                0L, 1L, ""), 1);
        conversation.addIncoming((MessageImpl) conversation.receiveMessage(new TextContent("b"), "Fay", "fay", APP_KEY,
                0L, 2L, ""), 1);
        assertEquals(2, conversation.getUnReadMsgCnt());
        // The app-wide total is captured so the reset can be checked as a drop of exactly 2.
        int total = UnreadCounter.getTotal();

        // the conversation table and its unread column are hidden strings: the write is refused
        assertFalse(conversation.setUnReadMessageCnt(5));
        assertFalse(conversation.setUnReadMessageCnt(-1));
        // Both refused writes, 5 and -1, leave the count at 2.
        assertEquals(2, conversation.getUnReadMsgCnt());

        // Resetting clears this conversation's count and subtracts it from the app-wide total.
        assertTrue(conversation.resetUnreadCount());
        assertEquals(0, conversation.getUnReadMsgCnt());
        assertEquals(total - 2, UnreadCounter.getTotal());
    }

    @Test
    public void receivedMessagesKeepTheirSenderAndNeedOne() {
        LocalConversation conversation = single("gus");
        MessageImpl received = (MessageImpl) conversation.receiveMessage(new TextContent("hey"), "Gus", "gus", APP_KEY,
                3000L, 42L, "");

        // Looked up by the server id 42 passed to receiveMessage. Direction, sender and time are
        // kept as given.
        MessageImpl back = (MessageImpl) conversation.getMessageById(42L);
        assertEquals(received.getId(), back.getId());
        assertEquals(MessageDirect.receive, back.getDirect());
        assertEquals("gus", back.getFromID());
        assertEquals(3000L, back.getCreateTime());
        // An empty sender id makes receiveMessage return null instead of storing the message.
        assertNull(conversation.receiveMessage(new TextContent("anon"), "", "", APP_KEY, 0L, 43L, ""));
    }

    private static final class Result extends BasicCallback {
        /**
         * Null until gotResult runs. It is volatile because the result may arrive on another
         * thread while the test polls it.
         */
        volatile Integer code;

        Result() {
            super(false);
        }

        @Override
        public void gotResult(int responseCode, String responseMessage) {
            code = responseCode;
        }
    }

    @Test
    public void retractGoesThroughTheServer() throws Exception {
        LocalConversation conversation = single("hal");
        Message sent = conversation.createSendTextMessage("oops");
        conversation.updateMessageMsgId(sent, 900L);
        // The server must know message 900 as sent by the signed-in user before it accepts the
        // retract.
        im.server.registerMessage(900L, im.me.getUserID());

        final Result none = new Result();
        conversation.retractMessage(null, none);
        // A null message is answered at once with an error code, so no waiting is needed.
        assertEquals(Integer.valueOf(871301), none.code);

        final Result retracted = new Result();
        conversation.retractMessage(sent, retracted);
        // A real retract finishes in the background, so the test polls until the callback holds a
        // code.
        ImFixture.await(() -> retracted.code != null);
        assertEquals(Integer.valueOf(0), retracted.code);
        // On success the stored message's content is replaced by a prompt.
        assertTrue(conversation.getMessage(sent.getId()).getContent() instanceof PromptContent);
    }

    @Test
    public void targetInfoIsFetchedOnceAndFilledIn() throws Exception {
        final LocalConversation conversation = single("ivy");
        final UserInfoImpl user = (UserInfoImpl) conversation.getTargetInfo();
        assertEquals("ivy", user.getUserName());
        // getTargetInfo returns a user at once with only the name set. The nickname arrives from
        // the server later.
        ImFixture.await(() -> "IVY".equals(user.getNickname()));
        assertTrue(user.getUserID() > 0);
        // A second call returns the same object, so the info is fetched only once.
        assertSame(user, conversation.getTargetInfo());

        im.server.registerGroup(5001L, "团队");
        LocalConversation group = ConversationStore.getInstance().createConversation(ConversationType.group, "5001",
                null, null, 0L);
        final GroupInfoImpl info = (GroupInfoImpl) group.getTargetInfo();
        ImFixture.await(() -> "团队".equals(info.getGroupName()));
        // A conversation built outside the store, with only a type and target id, gets the group
        // info object from the shared cache by id.
        LocalConversation other = new LocalConversation();
        other.setConversationType(ConversationType.group);
        other.setTargetId("5001");
        assertSame(GroupInfoCache.get(5001L), other.getTargetInfo());
    }

    @Test
    public void nothingRunsWithoutASignedInSession() {
        LocalConversation conversation = single("jon");
        ClientSession.signOut();

        // After sign-out, creating a message returns null and retract answers with a fixed error
        // code.
        assertNull(conversation.createSendTextMessage("hi"));
        Result result = new Result();
        conversation.retractMessage(conversation.getLatestMessage(), result);
        assertEquals(Integer.valueOf(800013), result.code);
    }
}
