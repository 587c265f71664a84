/*
 * Sends command 7 with a user name and app key and, on a zero reply, builds a UserInfoImpl from
 * the reply. The user is cached only if saveUser is set, and is then passed to the
 * GetUserInfoCallback on the executor.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.storage.UserInfoCache;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.protocol.im.ImProtocol;

/**
 * 向服务器取一个用户的信息
 */
public final class GetUserInfoRequest extends ImRequest {
	private final String userName;
	private final String appKey;
	private final boolean saveUser;

	public GetUserInfoRequest(String userName, String appKey, GetUserInfoCallback callback, boolean saveUser) {
		super(callback);
		this.userName = userName;
		this.appKey = appKey;
		this.saveUser = saveUser;
	}

	@Override
	Packet buildPacket(long key, String sessionId) {
		// Null name or app key are sent as empty strings, because protobuf builder setters throw
		// on null.
		return new Packet(7, SdkGuard.now(), sessionId, ImProtocol.GetUserInfo.newBuilder()
				.setUsername(orEmpty(userName)).setAppkey(orEmpty(appKey)).build());
	}

	@Override
	void onSuccess(final Packet response) {
		ImProtocol.GetUserInfo info = (ImProtocol.GetUserInfo) response.getPayload();
		// Only uid, user name, app key and nickname are copied from the reply; other user fields
		// stay at their defaults.
		final UserInfoImpl user = new UserInfoImpl();
		user.setUserID(info.getUid());
		user.setUserName(info.getUsername());
		user.setAppKey(info.getAppkey());
		user.setNickname(info.getNickname());
		// Only when the caller asked for it is the user written to UserInfoCache; otherwise the
		// user reaches the callback alone.
		if (saveUser) {
			UserInfoCache.updateUser(user);
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				((GetUserInfoCallback) callback).gotResult(0, response.getText(), user);
			}
		});
	}
}
