/*
 * Base class for one IM request. A subclass builds the request packet and reacts to its reply or
 * error. createRequest wraps the packet from buildPacket in a PendingRequest tagged with `id`. A
 * reply goes through dispatchResponse, which looks the handler up by `id` in
 * RequestCache.handlers. It then routes the reply to onResponse, or to onError when the reply code
 * forces a logout. notifyError reports the failure to the callback and removes the cache entry.
 * ErrorTask lets that report run later as an AsyncCallback.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import org.greenrobot.eventbus.EventBus;
import cn.jpush.im.android.helpers.RequestCache;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SdkGuard;
import cn.jpush.im.android.protocol.im.transport.pending.PendingRequest;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.annotations.Expose;

import java.util.concurrent.Executor;

/**
 * 用来处理IM指令和IM推送到接受
 */
public abstract class PacketHandler {
	/**
	 * 作为请求唯一的标识
	 */
	@Expose
	protected long id = 0L;
	/**
	 * Passed to buildPacket by createRequest, whereas id names the PendingRequest and keys the
	 * handler in RequestCache.handlers.
	 */
	@Expose
	protected long key = 0L;

	protected int status;

	public final void setCallback(BasicCallback callback) {
		this.callback = callback;
	}

	/**
	 * May be null. It decides which executor getExecutor returns and receives failures through
	 * notifyError.
	 */
	protected BasicCallback callback;

	/**
	 * 发送请求
	 */
	public abstract void start();

	/**
	 * 创建异步消息
	 */
    public final PendingRequest createRequest(String sessionId) {
		// The subclass builds the packet from key and the session id; the result is queued under
		// this handler's id.
		Packet packet = buildPacket(key, sessionId);
        return new PendingRequest(id, packet);
    }

	/**
	 * 获取回调的执行器
	 *
	 * @return Executor
	 */
	public final Executor getExecutor() {
		// Without a callback, the UI thread executor is returned.
		if (callback != null) {
			if (callback.isRunInUIThread())
				return AsyncResult.UI_THREAD_EXECUTOR;
			else
				return AsyncResult.BACKGROUND_EXECUTOR;
		} else {
			return AsyncResult.UI_THREAD_EXECUTOR;
		}
	}

	/**
	 * 构造请求包
	 *
	 * @return 请求包
	 */
	abstract Packet buildPacket(long key, String sessionId);

	/**
	 * Handle response
	 *
	 * @param response Response packet
	 */
	public abstract void onResponse(Packet response);

	/**
	 * @param code 不同操作有不同的错误码
	 */
	protected final void notifyError(int code, String message) {
		// The callback is failed first and the cache entry dropped after, so a later reply with
		// this id finds no handler and is only logged.
		SdkGuard.fail(callback, code, message);
		RequestCache.handlers.remove(id);
	}

	/**
	 * Handle error message
	 */
	public abstract void onError(String reason);

    /**
     * 接收异步返回
     * @param response Packet
     */
	public final void dispatchResponse(Packet response) {
		// The handler found under this id may be another instance than this, and it is the one
		// that gets onResponse or onError.
		PacketHandler handler = RequestCache.handlers.get(id);

		if (handler == null) {
            Logger.w(strings[0] , strings[2]);
		} else {
			// The reply's status code comes from its extension.
			int code = response.extension.getCode();
			boolean isNeedLoginOut = false;
			String  reason         = null;

			// Type 2, which Packet maps to the CheckUser body field, never triggers the forced
			// logout below.
			if (response.type != 2) {
				switch (code) {
					case SdkGuard.NOT_SIGNED_IN:
					case 800016:
						isNeedLoginOut = true;

						// The event is built and posted before logout, so it carries the user info
						// read at that point.
						EventBus.getDefault().post(new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected));

						JMessageClient.logout();

						reason = strings[3];
						break;

					default:
						break;
				}
			}

			// 如果是特殊的code
			if (isNeedLoginOut) {
				Logger.i(strings[0] , strings[1]);
				// The reply is not passed to onResponse in this case; the handler only gets
				// onError with the reason.
				handler.onError(reason);
			} else {
				handler.onResponse(response);
			}
		}

	}

	public final int getStatus() {
		return status;
	}

	public final BasicCallback getCallback() {
		return callback;
	}

	/**
	 * Defers a failure report: apply ignores the AsyncResult, calls notifyError on the handler
	 * with the stored code and message, and returns null.
	 */
	public static final class ErrorTask implements AsyncCallback {
		private PacketHandler handler;
		private int    code;
		private String message;

		public ErrorTask(PacketHandler handler, int code, String message) {
			this.handler = handler;
			this.code = code;
			this.message = message;
		}

		@Override
		public final Object apply(AsyncResult r) throws Exception {
			handler.notifyError(this.code, this.message);
			return null;
		}
	}

	private static final String[] strings;
	static {
		String[] strs = new String[4];
		strs[0] = "";
		strs[1] = "";
		strs[2] = "";
		strs[3] = "";
		// The same per-character XOR as in Packet, with keys 'Q', 'l', 'S', 'x' and '2' chosen by
		// position % 5.
		for (int l = 0; l < strs.length; l++) {
			char[] chars = strs[l].toCharArray();
			int x = 0;
			do {
				char ch;
				switch (x % 5) {
					case 0:
						ch = 'Q';
						break;
					case 1:
						ch = 'l';
						break;
					case 2:
						ch = 'S';
						break;
					case 3:
						ch = 'x';
						break;
					default:
						ch = '2';
						break;
				}
				if (x < chars.length) chars[x] ^= ch;
				x++;
			} while (x < chars.length);
			strs[l] = new String(chars).intern();
		}
		strings = strs;
	}
}
