/*
 * Handles the native side of a JavaScript bridge. The page calls send through the
 * JavascriptInterface, the matching handler runs on the UI thread, and its reply returns as a JSON
 * message carrying the callbackId. callHandler starts a message from the native side instead.
 * Dispatch builds every outgoing message and evaluates it in the WebView on the UI thread.
 */
package uu.planet.uurobot;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与App之间的桥: 网页调用 _WebViewJavascriptBridge.send(handlerName, data, callbackId),
 * App通过 WebViewJavascriptBridge._handleMessageFromNative(message) 回复或调用网页
 */
public class BridgeObject {

	public interface WVJBHandler {
		void handle(String data, WVJBResponseCallback jsCallback);
	}

	public interface WVJBResponseCallback {
		void callback(String data);
	}

	Activity mActivity;
	WebView mWebView;
	WVJBHandler mDefaultHandler;
	/**
	 * Handlers are keyed by name; registering the same name again replaces the earlier handler.
	 */
	Map<String, WVJBHandler> mHandlers = new HashMap<String, WVJBHandler>();

	public BridgeObject(Activity activity, WebView webView, WVJBHandler defaultHandler) {
		mActivity = activity;
		mWebView = webView;
		mDefaultHandler = defaultHandler;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		mHandlers.put(handlerName, handler);
	}

	/**
	 * 网页发来的消息, 在UI线程交给它指定的handler, 没有指定或未注册时交给默认handler
	 */
	@JavascriptInterface
	public void send(final String handlerName, final String data, final String callbackId) {
		// JavascriptInterface methods are called on a WebView background thread, so the handler is
		// moved to the UI thread, where it may touch views.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WVJBHandler handler = mHandlers.get(handlerName);
				if (handler == null) {
					handler = mDefaultHandler;
				}
				handler.handle(data, new WVJBResponseCallback() {
					@Override
					public void callback(String responseData) {
						// A reply is sent only when the page supplied a callbackId; otherwise the
						// response is dropped.
						if (!TextUtils.isEmpty(callbackId)) {
							Dispatch("responseId", callbackId, "responseData", responseData);
						}
					}
				});
			}
		});
	}

	public void callHandler(String handlerName, String data) {
		Dispatch("handlerName", handlerName, "data", data);
	}

	/**
	 * Builds {key: value, dataKey: data}. For example, a reply becomes
	 * {"responseId":"cb_1","responseData":"ok"}, inlined as a JavaScript object literal in the
	 * call.
	 */
	private void Dispatch(String key, String value, String dataKey, String data) {
		JSONObject message = new JSONObject();
		try {
			message.put(key, value);
			message.put(dataKey, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
		// evaluateJavascript must run on the UI thread, and callHandler or a reply may be called
		// from any thread, so the script is posted there. A null WebView skips it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					mWebView.evaluateJavascript(script, null);
				}
			}
		});
	}
}
