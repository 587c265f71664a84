package cn.jpush.im.android.storage;

import android.database.Cursor;

import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

/**
 * Reads the count that a count query gives (the first step before ConversationStore2$2).
 */
final class ConversationStore2CursorToCount implements AsyncCallback {
    @Override
    public Object apply(AsyncResult task) throws Exception {
        return ConversationStore2.readCount((Cursor) task.getResult());
    }
}
