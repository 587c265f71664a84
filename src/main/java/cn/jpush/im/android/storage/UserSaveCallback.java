package cn.jpush.im.android.storage;

import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

/**
 * The second step of UserDao.saveUser: updates the user when the first step found it, else inserts it; the
 * result is whether a row was written.
 */
final class UserSaveCallback implements AsyncCallback {
    private final UserInfoImpl user;

    UserSaveCallback(UserInfoImpl user) {
        this.user = user;
    }

    @Override
    public Object apply(AsyncResult exists) throws Exception {
        // The exists flag comes from the previous step. Unboxing a null result throws, and map or
        // then turn that into a failed result.
        if ((Boolean) exists.getResult()) {
            return UserDao.updateUserFields(user, true, false, false, false);
        }
        return UserDao.insertUser(user).map(new AsyncCallback() {
            @Override
            public Object apply(AsyncResult inserted) throws Exception {
                // Counts a row as written only when the insert returns a row id above 0.
                return (Long) inserted.getResult() > 0;
            }
        });
    }
}
