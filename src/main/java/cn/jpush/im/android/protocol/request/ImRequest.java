/*
 * Base of the IM requests. The constructor takes a fresh id from RequestCache and the signed-in
 * uid as key. start registers the handler and sends the packet on a background thread. The server
 * code is stored in status before dispatchResponse runs, and onResponse and onError both read it.
 * A zero code reaches the subclass's onSuccess; any other code, or an IOException, goes to
 * notifyError.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.helpers.RequestCache;
import cn.jpush.im.android.protocol.im.transport.pending.PendingRequest;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.api.BasicCallback;

import java.io.IOException;

/**
 * 发往 IM 服务器的请求：登记在 RequestCache，作为 PendingRequest 在后台发出，应答经 dispatchResponse 回来
 */
public abstract class ImRequest extends PacketHandler {
	/** 连不上 IM 服务器时的错误码 */
	public static final int CONNECTION_ERROR = 871100;

	ImRequest(BasicCallback callback) {
		this.callback = callback;
		this.id = RequestCache.nextId();
		this.key = ClientSession.getUid();
	}

	@Override
	public final void start() {
		final PendingRequest request = createRequest(ClientSession.getSessionId());
		// Registered before the task is queued, so the entry exists for the whole time the request
		// is in flight.
		RequestCache.handlers.put(id, this);
		AsyncResult.BACKGROUND_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Packet response = request.send();
					status = response.getExtension().getCode();
					dispatchResponse(response);
				} catch (IOException e) {
					notifyError(CONNECTION_ERROR, e.getMessage());
				} finally {
					// Removed in finally, so the entry goes away after a success, a server error
					// or a connection failure alike.
					RequestCache.handlers.remove(id);
				}
			}
		});
	}

	/**
	 * 应答码为 0 时交给 onSuccess，否则把应答码和应答文字交给回调
	 */
	@Override
	public final void onResponse(Packet response) {
		if (status == 0) {
			onSuccess(response);
		} else {
			notifyError(status, response.getText());
		}
	}

	@Override
	public final void onError(String reason) {
		notifyError(status, reason);
	}

	abstract void onSuccess(Packet response);

	static String orEmpty(String text) {
		return text == null ? "" : text;
	}
}
