/*
 * Sends command 10 with the group id and, on a zero reply, copies the reply's id and name into a
 * GroupInfoImpl, caches it, and hands it to the GetGroupInfoCallback on the executor from
 * getExecutor. Sending and error codes are handled by ImRequest.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.conversation.GroupInfoImpl;
import cn.jpush.im.android.storage.GroupInfoCache;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.protocol.im.operations.GetGroupInfo;

/**
 * 向服务器取一个群的信息，取到的放进 GroupInfoCache
 */
public final class GetGroupInfoRequest extends ImRequest {
	private final long groupId;

	public GetGroupInfoRequest(long groupId, GetGroupInfoCallback callback) {
		super(callback);
		this.groupId = groupId;
	}

	@Override
	Packet buildPacket(long key, String sessionId) {
		return new Packet(10, SdkGuard.now(), sessionId, GetGroupInfo.newBuilder().setGid(groupId).build());
	}

	@Override
	void onSuccess(final Packet response) {
		GetGroupInfo info = (GetGroupInfo) response.getPayload();
		final GroupInfoImpl group = new GroupInfoImpl();
		group.setGroupId(info.getGid());
		group.setGroupName(info.getName());
		// The cache is filled before the callback is queued, so the callback can already read the
		// group back from GroupInfoCache.
		GroupInfoCache.put(group);
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				((GetGroupInfoCallback) callback).gotResult(0, response.getText(), group);
			}
		});
	}
}
