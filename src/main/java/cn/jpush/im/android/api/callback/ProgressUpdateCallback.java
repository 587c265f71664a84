package cn.jpush.im.android.api.callback;

/**
 * Progress of a media upload or download, kept by ProgressCallbackRegistry.
 */
public abstract class ProgressUpdateCallback {
}
