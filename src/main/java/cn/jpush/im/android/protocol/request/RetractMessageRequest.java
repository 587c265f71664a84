/*
 * Sends command 31 with the server message id. On a zero reply it replaces the local message's
 * content with a PromptContent holding RETRACTED, then reports code 0 on the executor. Any error
 * path goes through ImRequest and leaves the local message as it was.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.protocol.im.commands.UpdateMessageInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * 撤回一条已发出的消息；服务器同意后，本地的消息换成撤回提示
 */
public final class RetractMessageRequest extends ImRequest {
	static final String RETRACTED = "消息已撤回";

	private final long serverMsgId;
	private final LocalConversation conversation;
	private final Message message;

	public RetractMessageRequest(long serverMsgId, LocalConversation conversation, Message message,
			BasicCallback callback) {
		super(callback);
		this.serverMsgId = serverMsgId;
		this.conversation = conversation;
		this.message = message;
	}

	@Override
	Packet buildPacket(long key, String sessionId) {
		return new Packet(31, SdkGuard.now(), sessionId, UpdateMessageInfo.newBuilder().setMsgId(serverMsgId).build());
	}

	@Override
	void onSuccess(final Packet response) {
		// Runs on the thread that read the response, before the callback is queued, so the
		// callback sees the prompt already in place.
		conversation.updateMessageContent(message, new PromptContent(RETRACTED));
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, response.getText());
			}
		});
	}
}
