/*
 * Round-trips Packet through toProto, a byte array and the byte-array constructor. It checks that
 * each listed type number brings back its payload, along with timestamp, text and category 1. A
 * type with no known payload, 99, comes back with a null payload.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.protocol.im.ImProtocol;
import cn.jpush.im.android.protocol.im.commands.Ack;
import cn.jpush.im.android.protocol.im.commands.ConfigUserNormalInfo;
import cn.jpush.im.android.protocol.im.commands.FriendsInvitation;
import cn.jpush.im.android.protocol.im.commands.FriendsInvitationReceipt;
import cn.jpush.im.android.protocol.im.commands.GetAllRecentInfo;
import cn.jpush.im.android.protocol.im.commands.GetGidFromGroupGid;
import cn.jpush.im.android.protocol.im.commands.GetGroupList;
import cn.jpush.im.android.protocol.im.commands.GetRelationInfo;
import cn.jpush.im.android.protocol.im.commands.Logout;
import cn.jpush.im.android.protocol.im.commands.Register;
import cn.jpush.im.android.protocol.im.commands.RemoveGroupMembers;
import cn.jpush.im.android.protocol.im.commands.UpdateMessageInfo;
import cn.jpush.im.android.protocol.im.commands.UpdateRecentInfo;
import cn.jpush.im.android.protocol.im.commands.UpdateRelationInfo;
import cn.jpush.im.android.protocol.im.commands.UpdateUserGroupDisplayName;
import cn.jpush.im.android.protocol.im.group.CreateGroup;
import cn.jpush.im.android.protocol.im.group.GetGroupInfoFromGid;
import cn.jpush.im.android.protocol.im.group.ModifyGroup;
import cn.jpush.im.android.protocol.im.operations.AddGroupMembers;
import cn.jpush.im.android.protocol.im.operations.ExitGroup;
import cn.jpush.im.android.protocol.im.operations.GetGroupInfo;
import cn.jpush.im.android.protocol.im.operations.GetOfflineData;
import cn.jpush.im.android.protocol.im.operations.RegisterFinish;
import cn.jpush.im.android.protocol.im.operations.UpdatePassword;
import cn.jpush.im.android.protocol.im.operations.UpdateUserInfo;
import cn.jpush.im.android.protocol.im.session.Authenticate;
import cn.jpush.im.android.protocol.im.session.CheckUser;
import cn.jpush.im.android.protocol.im.session.SyncMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    /**
     * Serialises to protobuf bytes and parses a new Packet from them, so a field passes only if
     * both writing and reading handle it.
     */
    private static Packet roundTrip(Packet packet) throws Exception {
        return new Packet(packet.toProto().toByteArray());
    }

    @Test
    public void eachPayloadTypeComesBackAsWritten() throws Exception {
        // Pairs laid out flat: each even index is a type number and the next index is the payload
        // message for it. Types 7, 10 and 31 carry set fields, so equality checks real field
        // values, not only default instances.
        Object[] payloads = {
                1, Authenticate.getDefaultInstance(), 2, CheckUser.getDefaultInstance(),
                3, Register.getDefaultInstance(), 4, Logout.getDefaultInstance(),
                5, ImProtocol.Heartbeat.getDefaultInstance(), 6, ImProtocol.BindPush.getDefaultInstance(),
                7, ImProtocol.GetUserInfo.newBuilder().setUsername("bob").setAppkey("key").setUid(7L).build(),
                8, UpdateUserInfo.getDefaultInstance(), 9, UpdatePassword.getDefaultInstance(),
                10, GetGroupInfo.newBuilder().setGid(10L).setName("g").build(), 11, ExitGroup.getDefaultInstance(),
                12, AddGroupMembers.getDefaultInstance(), 13, RemoveGroupMembers.getDefaultInstance(),
                14, UpdateUserGroupDisplayName.getDefaultInstance(), 15, FriendsInvitation.getDefaultInstance(),
                16, FriendsInvitationReceipt.getDefaultInstance(),
                18, ImProtocol.SendFriendMessage.getDefaultInstance(),
                19, ImProtocol.SendGroupMessage.getDefaultInstance(), 23, SyncMessages.getDefaultInstance(),
                31, UpdateMessageInfo.newBuilder().setMsgId(31L).build(), 32, GetAllRecentInfo.getDefaultInstance(),
                33, GetRelationInfo.getDefaultInstance(), 34, UpdateRelationInfo.getDefaultInstance(),
                35, UpdateRecentInfo.getDefaultInstance(), 36, Ack.getDefaultInstance(),
                37, GetGroupList.getDefaultInstance(), 38, GetGidFromGroupGid.getDefaultInstance(),
                39, GetGroupInfoFromGid.getDefaultInstance(), 40, CreateGroup.getDefaultInstance(),
                41, ModifyGroup.getDefaultInstance(), 42, RegisterFinish.getDefaultInstance(),
                43, GetOfflineData.getDefaultInstance(), 55, ConfigUserNormalInfo.getDefaultInstance()};
        // Steps by two so that i is the type and i + 1 is its payload.
        for (int i = 0; i < payloads.length; i += 2) {
            int type = (Integer) payloads[i];
            // Timestamp and text are derived from the type, for example 1007 and "text 7" for type
            // 7, so a mix-up between pairs would fail.
            Packet back = roundTrip(new Packet(type, 1000L + type, "text " + type, payloads[i + 1]));
            assertEquals(type, back.getType());
            // The constructor takes no category, yet every listed type reads back with category 1.
            assertEquals(1, back.category);
            assertEquals(1000L + type, back.getTimestamp());
            assertEquals("text " + type, back.getText());
            // Protobuf messages compare by field values, so a parsed copy equals the original
            // instance.
            assertEquals(payloads[i + 1], back.getPayload());
        }
    }

    @Test
    public void anUnknownTypeHasNoPayload() throws Exception {
        // Ack is a valid payload for type 36 above, but under type 99 it is not read back.
        Packet back = roundTrip(new Packet(99, 5L, "x", Ack.getDefaultInstance()));
        assertEquals(99, back.getType());
        assertNull(back.getPayload());
    }
}
