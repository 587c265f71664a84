package cn.jiguang.api;

import cn.jpush.im.android.protocol.im.ImProtocol;
import cn.jpush.im.android.protocol.im.commands.UpdateMessageInfo;
import cn.jpush.im.android.protocol.im.operations.GetGroupInfo;
import cn.jpush.im.android.protocol.im.proto.Body;
import cn.jpush.im.android.protocol.im.proto.Extension;
import cn.jpush.im.android.protocol.im.proto.Header;
import cn.jpush.im.android.protocol.im.proto.PacketHolder;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IM server, which cannot be had here. It knows the users, groups and sent messages that a
 * caller registered with it and opens sessions for its users. It answers a request packet with a response packet
 * of the same type: a user's information (type 7), a group's information (10) or the retraction of a message
 * its sender sent (31). A request whose session it did not open gets 800013; an unknown user, group, message
 * or request type gets NOT_FOUND.
 */
public final class ImServer {
    public static final int INVALID_SESSION = 800013;
    public static final int NOT_FOUND = 899404;

    private final Map<String, Long> uids = new HashMap<String, Long>();
    private final Map<Long, String[]> users = new HashMap<Long, String[]>();
    private final Map<Long, String> groups = new HashMap<Long, String>();
    private final Map<Long, Long> senders = new HashMap<Long, Long>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private long lastUid = 10000L;

    /** registers a user; gives its uid */
    public synchronized long registerUser(String userName, String appKey, String nickname) {
        long uid = ++lastUid;
        uids.put(userName + '\n' + appKey, uid);
        users.put(uid, new String[]{userName, appKey, nickname});
        return uid;
    }

    public synchronized void registerGroup(long gid, String name) {
        groups.put(gid, name);
    }

    /** registers a message that the user uid sent */
    public synchronized void registerMessage(long msgId, long uid) {
        senders.put(msgId, uid);
    }

    /** signs a registered user in; gives the session id, or null for an unknown user */
    public synchronized String openSession(String userName, String appKey) {
        Long uid = uids.get(userName + '\n' + appKey);
        if (uid == null) {
            return null;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, uid);
        return session;
    }

    public synchronized byte[] handle(byte[] request) throws InvalidProtocolBufferException {
        PacketHolder packet = PacketHolder.parseFrom(request);
        int type = packet.getHeader().getType();
        Body body = packet.getBody();
        Long uid = sessions.get(packet.getHeader().getText().toStringUtf8());
        if (uid == null) {
            return answer(type, INVALID_SESSION, "invalid session", Body.newBuilder());
        }
        switch (type) {
            case 7: {
                ImProtocol.GetUserInfo asked = body.getGetUserInfo();
                Long found = uids.get(asked.getUsername() + '\n' + asked.getAppkey());
                if (found == null) {
                    break;
                }
                String[] user = users.get(found);
                return answer(type, 0, "", Body.newBuilder().setGetUserInfo(ImProtocol.GetUserInfo.newBuilder()
                        .setUid(found).setUsername(user[0]).setAppkey(user[1]).setNickname(user[2])));
            }
            case 10: {
                long gid = body.getGetGroupInfo().getGid();
                if (!groups.containsKey(gid)) {
                    break;
                }
                return answer(type, 0, "", Body.newBuilder().setGetGroupInfo(GetGroupInfo.newBuilder().setGid(gid)
                        .setName(groups.get(gid))));
            }
            case 31: {
                long msgId = body.getUpdateMessageInfo().getMsgId();
                if (!uid.equals(senders.get(msgId))) {
                    break;
                }
                senders.remove(msgId);
                return answer(type, 0, "", Body.newBuilder().setUpdateMessageInfo(UpdateMessageInfo.newBuilder()
                        .setMsgId(msgId)));
            }
            default:
                break;
        }
        return answer(type, NOT_FOUND, "not found", Body.newBuilder());
    }

    private static byte[] answer(int type, int code, String text, Body.Builder body) {
        Header header = Header.newBuilder().setType(type).setCategory(1).setVersion(1)
                .setTimestamp(System.currentTimeMillis()).setText(ByteString.copyFromUtf8(text)).build();
        return PacketHolder.newBuilder().setHeader(header)
                .setBody(body.setExtension(Extension.newBuilder().setCode(code))).build().toByteArray();
    }
}
