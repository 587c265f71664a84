/*
 * Converts one IM protocol message between its protobuf form (a PacketHolder with a Header and a
 * Body) and plain fields. The bytes constructor parses a PacketHolder and copies the header
 * values. It then uses `type` to pick exactly one Body field as the payload. `toProto` does the
 * reverse, writing the payload into the Body field for the same `type`. Because both switches use
 * the same type-to-field mapping, a type added to one should be added to the other. The static
 * `strings` table supplies the labels for `toString` and the text of the unknown-type warnings.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.protocol.im.ImProtocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * IM 传递的数据包
 */

public final class Packet {
	/**
	 * Sent in every header by toProto; the bytes constructor never reads the header version, so a
	 * parsed packet also keeps 1.
	 */
	int version = 1;

	/**
	 * Decides which Body field carries the payload, both when parsing and in toProto.
	 */
	int   type;
	int   category;
	long  timestamp;
	/**
	 * Filled only by the bytes constructor; packets built from fields leave it null, and toProto
	 * then adds no extension to the Body.
	 */
	cn.jpush.im.android.protocol.im.proto.Extension extension;

	String text;
	/**
	 * 包的编号
	 */
	      int    index = -1;
	/**
	 * 包的分拆标识
	 */
	      String tag;
	/**
	 * The protobuf message for this type's Body field; toProto casts it to the class fixed for
	 * that type, so an object of another class throws ClassCastException there.
	 */
	Object payload;

	/**
	 * Builds an outgoing packet whose category is always 1 and whose extension stays null.
	 */
	public Packet(int type, long timestamp, String text, Object payload) {
		this.type = type;
		this.category = 1;
		this.timestamp = timestamp;
		this.text = text;
		this.payload = payload;
	}

	/**
	 * Throws InvalidProtocolBufferException when the bytes do not parse as a PacketHolder, so no
	 * half-filled Packet is returned.
	 */
	public Packet(byte[] bytes) throws InvalidProtocolBufferException {
		cn.jpush.im.android.protocol.im.proto.PacketHolder packet = cn.jpush.im.android.protocol.im.proto.PacketHolder.parseFrom(bytes);

		cn.jpush.im.android.protocol.im.proto.Header header = packet.getHeader();
		cn.jpush.im.android.protocol.im.proto.Body body = packet.getBody();

		type = header.getType();
		category = header.getCategory();
		timestamp = header.getTimestamp();

		if (header.getText() != null) {
			text = header.getText().toStringUtf8();
		}

		extension = body.getExtension();

		// Each listed type reads one Body field; for example, type 36 stores body.getAck(). Types
		// not listed, such as 17 or 20, reach the default branch.
		switch (type) {
			case 1:
				payload = body.getAuthenticate();
				break;
			case 2:
				payload = body.getCheckUser();
				break;
			case 3:
				payload = body.getRegister();
				break;
			case 4:
				payload = body.getLogout();
				break;
			case 5:
				payload = body.getHeartbeat();
				break;
			case 6:
				payload = body.getBindPush();
				break;
			case 7:
				payload = body.getGetUserInfo();
				break;
			case 8:
				payload = body.getUpdateUserInfo();
				break;
			case 9:
				payload = body.getUpdatePassword();
				break;
			case 10:
				payload = body.getGetGroupInfo();
				break;
			case 11:
				payload = body.getExitGroup();
				break;
			case 12:
				payload = body.getAddGroupMembers();
				break;
			case 13:
				payload = body.getRemoveGroupMembers();
				break;
			case 14:
				payload = body.getUpdateUserGroupDisplayName();
				break;
			case 15:
				payload = body.getFriendsInvitation();
				break;
			case 16:
				payload = body.getFriendsInvitationReceipt();
				break;
			case 18:
				payload = body.getSendFriendMessage();
				break;
			case 19:
				payload = body.getSendGroupMessage();
				break;
			case 23:
				payload = body.getSyncMessages();
				break;
			case 43:
				payload = body.getGetOfflineData();
				break;
			case 37:
				payload = body.getGetGroupList();
				break;
			case 38:
				payload = body.getGetGidFromGroupGid();
				break;
			case 39:
				payload = body.getGetGroupInfoFromGid();
				break;
			case 40:
				payload = body.getCreateGroup();
				break;
			case 41:
				payload = body.getModifyGroup();
				break;
			case 42:
				payload = body.getRegisterFinish();
				break;
			case 31:
				payload = body.getUpdateMessageInfo();
				break;
			case 32:
				payload = body.getGetAllRecentInfo();
				break;
			case 33:
				payload = body.getGetRelationInfo();
				break;
			case 34:
				payload = body.getUpdateRelationInfo();
				break;
			case 35:
				payload = body.getUpdateRecentInfo();
				break;
			case 36:
				payload = body.getAck();
				break;
			case 55:
				payload = body.getConfigUserNormalInfo();
				break;
			default:
				// An unknown type does not fail the parse; it logs a warning ending with the type
				// number and leaves the payload null.
				Logger.w(strings[8] , strings[9] + type);
				payload = null;
				break;
		}
	}

	/**
	 * Returns this, so the call can be chained after construction.
	 */
	public final Packet setText(String tips) {
		this.text = tips;
		return this;
	}

	/**
	 * Assembles the header from type, category, version, timestamp and optional text, then a Body
	 * with the optional extension and the payload set for this type.
	 */
	public final cn.jpush.im.android.protocol.im.proto.PacketHolder toProto() {
		// 构造PacketHolder
		cn.jpush.im.android.protocol.im.proto.Header.Builder headerBuilder = cn.jpush.im.android.protocol.im.proto.Header
				.newBuilder().setType(type).setCategory(category)
				.setVersion(version)
				.setTimestamp(timestamp);
		// Text that is null, empty or only whitespace, such as "  ", is left out of the header;
		// any other text is sent as UTF-8 bytes.
		if (text != null && !"".equalsIgnoreCase(text.trim())) {
			headerBuilder.setText(ByteString.copyFromUtf8(text));
		}

		cn.jpush.im.android.protocol.im.proto.PacketHolder.Builder packetBuilder = cn.jpush.im.android.protocol.im.proto.PacketHolder
				.newBuilder().setHeader(headerBuilder.build());

		// 构造Body
		cn.jpush.im.android.protocol.im.proto.Body.Builder bodyBuilder = cn.jpush.im.android.protocol.im
				.proto.Body.newBuilder();
		if (extension != null) {
			bodyBuilder.setExtension(extension);
		}

		// With a null payload, the Body holds only the extension, if there is one.
		if (payload != null) {
			switch (type) {
				case 1:
					bodyBuilder.setAuthenticate((cn.jpush.im.android.protocol.im.session.Authenticate) payload);
					break;
				case 2:
					bodyBuilder.setCheckUser((cn.jpush.im.android.protocol.im.session.CheckUser) payload);
					break;
				case 3:
					bodyBuilder.setRegister((cn.jpush.im.android.protocol.im.commands.Register) payload);
					break;
				case 4:
					bodyBuilder.setLogout((cn.jpush.im.android.protocol.im.commands.Logout) payload);
					break;
				case 5:
					bodyBuilder.setHeartbeat((ImProtocol.Heartbeat) payload);
					break;
				case 6:
					bodyBuilder.setBindPush((ImProtocol.BindPush) payload);
					break;
				case 7:
					bodyBuilder.setGetUserInfo((ImProtocol.GetUserInfo) payload);
					break;
				case 8:
					bodyBuilder.setUpdateUserInfo((cn.jpush.im.android.protocol.im.operations.UpdateUserInfo) payload);
					break;
				case 9:
					bodyBuilder.setUpdatePassword((cn.jpush.im.android.protocol.im.operations.UpdatePassword) payload);
					break;
				case 10:
					bodyBuilder.setGetGroupInfo((cn.jpush.im.android.protocol.im.operations.GetGroupInfo) payload);
					break;
				case 11:
					bodyBuilder.setExitGroup((cn.jpush.im.android.protocol.im.operations.ExitGroup) payload);
					break;
				case 12:
					bodyBuilder.setAddGroupMembers((cn.jpush.im.android.protocol.im.operations.AddGroupMembers) payload);
					break;
				case 13:
					bodyBuilder
							.setRemoveGroupMembers((cn.jpush.im.android.protocol.im.commands.RemoveGroupMembers) payload);
					break;
				case 14:
					bodyBuilder
							.setUpdateUserGroupDisplayName((cn.jpush.im.android.protocol.im.commands.UpdateUserGroupDisplayName) payload);
					break;
				case 15:
					bodyBuilder
							.setFriendsInvitation((cn.jpush.im.android.protocol.im.commands.FriendsInvitation) payload);
					break;
				case 16:
					bodyBuilder.setFriendsInvitationReceipt((cn.jpush.im.android.protocol.im.commands.FriendsInvitationReceipt) payload);
					break;
				case 18:
					bodyBuilder.setSendFriendMessage((ImProtocol.SendFriendMessage) payload);
					break;
				case 19:
					bodyBuilder.setSendGroupMessage((ImProtocol.SendGroupMessage) payload);
					break;
				case 23:
					bodyBuilder
							.setSyncMessages((cn.jpush.im.android.protocol.im.session.SyncMessages) payload);
					break;
				case 37:
					bodyBuilder.setGetGroupList((cn.jpush.im.android.protocol.im.commands.GetGroupList) payload);
					break;
				case 38:
					bodyBuilder
							.setGetGidFromGroupGid((cn.jpush.im.android.protocol.im.commands.GetGidFromGroupGid) payload);
					break;
				case 39:
					bodyBuilder
							.setGetGroupInfoFromGid((cn.jpush.im.android.protocol.im.group.GetGroupInfoFromGid) payload);
					break;
				case 40:
					bodyBuilder
							.setCreateGroup((cn.jpush.im.android.protocol.im.group.CreateGroup) payload);
					break;
				case 41:
					bodyBuilder
							.setModifyGroup((cn.jpush.im.android.protocol.im.group.ModifyGroup) payload);
					break;
				case 42:
					bodyBuilder.setRegisterFinish((cn.jpush.im.android.protocol.im.operations.RegisterFinish) payload);
					break;
				case 31:
					bodyBuilder.setUpdateMessageInfo((cn.jpush.im.android.protocol.im.commands.UpdateMessageInfo) payload);
					break;
				case 32:
					bodyBuilder.setGetAllRecentInfo((cn.jpush.im.android.protocol.im.commands.GetAllRecentInfo) payload);
					break;
				case 33:
					bodyBuilder.setGetRelationInfo((cn.jpush.im.android.protocol.im.commands.GetRelationInfo) payload);
					break;
				case 34:
					bodyBuilder.setUpdateRelationInfo((cn.jpush.im.android.protocol.im.commands.UpdateRelationInfo) payload);
					break;
				case 35:
					bodyBuilder.setUpdateRecentInfo((cn.jpush.im.android.protocol.im.commands.UpdateRecentInfo) payload);
					break;
				case 36:
					bodyBuilder.setAck((cn.jpush.im.android.protocol.im.commands.Ack) payload);
					break;
				case 55:
					bodyBuilder.setConfigUserNormalInfo((cn.jpush.im.android.protocol.im.commands.ConfigUserNormalInfo) payload);
					break;
				case 43:
					bodyBuilder.setGetOfflineData((cn.jpush.im.android.protocol.im.operations.GetOfflineData)payload);
					break;
				// For an unlisted type with a non-null payload, only a warning is logged, and the
				// payload never reaches the Body.
				default:
					Logger.w(strings[8] , strings[7] + type);
					break;
			}
		}

		// The header was set when the builder was created; the body is attached last, just before
		// the PacketHolder is built.
		return packetBuilder.setBody(bodyBuilder.build()).build();
	}

	public final void setPayload(Object payload) {
		this.payload = payload;
	}

	public final int getType() {
		return type;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * 获取消息包的扩展数据区
	 */
	public final cn.jpush.im.android.protocol.im.proto.Extension getExtension() {
		return extension;
	}

	/**
	 * 获取消息包的内容区
	 */
	public final Object getPayload() {
		return payload;
	}

	public final String getText() {
		return text;
	}

	@Override
	public final String toString() {
		// The index appears only when it is >= 0, so the default of -1 hides it. The tag appears
		// only together with the index. The payload appears only when it is not null.
		return strings[6] + type + strings[2] + category +
				strings[4] + timestamp +
				strings[1] + text +
				(index >= 0 ? strings[0] + index : "") +
				((index >= 0 && tag != null) ? strings[3] + tag : "") +
				(payload == null ? "" : strings[5] + payload.toString());
	}

	/**
	 * Labels and warning text for toString and the unknown-type logs, filled once when the class
	 * loads.
	 */
	private static final String[] strings;
	static {
		String[] values = new String[10];
		values[0] = "";
		values[1] = "";
		values[2] = "";
		values[3] = "";
		values[4] = "";
		values[5] = "";
		values[6] = "";
		values[7] = "";
		values[8] = "";
		values[9] = "";
		// Each entry is rewritten character by character. The character at position i is XORed
		// with a key chosen by i % 5 from 69, 32, 99, 42 and 92; for example, position 7 uses 99.
		for (int counter = 0; counter < values.length; counter++) {
			char[] input = values[counter].toCharArray();
			int index = 0;
			// A do-while runs once even for an empty entry; the index check inside the loop keeps
			// that pass from touching the array.
			do {
				int x;
				switch (index % 5) {
					case 0:
						x = 69;
						break;
					case 1:
						x = 32;
						break;
					case 2:
						x = 99;
						break;
					case 3:
						x = 42;
						break;
					default:
						x = 92;
						break;
				}
				if (index < input.length) input[index] = (char) (input[index] ^ x);
				index++;
			} while (index < input.length);
			// Interning makes equal results share one String instance.
			values[counter] = new String(input).intern();
		}
		strings = values;
	}
}
