package cn.jpush.im.android.storage;

import android.database.Cursor;

import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

/**
 * Reads the count that a count query gives (the first step before ConversationDaoCountToExists).
 */
final class ConversationDaoCursorToCount implements AsyncCallback {
    @Override
    public Object apply(AsyncResult task) throws Exception {
        // The cursor comes from the previous task, and ConversationDao.readCount does the reading.
        return ConversationDao.readCount((Cursor) task.getResult());
    }
}
