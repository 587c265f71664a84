/*
 * Turns an AsyncResult holding a query cursor into isFlagSet's boolean, giving saveUser its
 * existence test.
 */
package cn.jpush.im.android.storage;

import android.database.Cursor;

import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

final class ExistsMapper implements AsyncCallback {
    @Override
    public final Object apply(final AsyncResult asyncResult) throws Exception {
        return UserDao.isFlagSet((Cursor) asyncResult.getResult());
    }
}
