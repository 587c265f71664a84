/*
 * Returns a user's information through the given callback. A cached entry is used unless
 * fromServerOnly is set; otherwise a GetUserInfoRequest is built from the name, app key, callback
 * and saveUser flag, and started.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.conversation.UserInfoImpl;
import cn.jpush.im.android.storage.UserInfoCache;
import cn.jpush.im.android.protocol.request.GetUserInfoRequest;

/**
 * Gets a user's information: from the local cache unless fromServerOnly, else from the server (saved locally
 * when saveUser).
 */
public class GetUserInfoTask {
    private final String userName;
    private final String appKey;
    private final GetUserInfoCallback callback;
    private final boolean saveUser;
    private final boolean fromServerOnly;

    public GetUserInfoTask(String userName, String appKey, GetUserInfoCallback callback, boolean saveUser,
            boolean fromServerOnly) {
        this.userName = userName;
        this.appKey = appKey;
        this.callback = callback;
        this.saveUser = saveUser;
        this.fromServerOnly = fromServerOnly;
    }

    public void execute() {
        if (!fromServerOnly) {
            // The lookup uses both the name and the app key, so a user with the same name under
            // another app key is not a hit.
            UserInfoImpl cached = UserInfoCache.getUserByName(userName, appKey);
            if (cached != null) {
                callback.gotResult(0, "", cached);
                return;
            }
        }
        // Reached on a cache miss or when fromServerOnly is set; saveUser is passed on unchanged
        // and does not affect the cache path above.
        new GetUserInfoRequest(userName, appKey, callback, saveUser).start();
    }
}
