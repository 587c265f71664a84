package cn.jpush.im.android.storage;

import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

/**
 * After ConversationDaoSaveCallback inserted a conversation row: whether it was written, as the update branch tells it.
 */
final class ConversationDaoInsertCallback implements AsyncCallback {
    @Override
    public Object apply(AsyncResult task) throws Exception {
        // The insert gives a row ID, and an ID of zero or less counts as not written.
        return (Long) task.getResult() > 0;
    }
}
