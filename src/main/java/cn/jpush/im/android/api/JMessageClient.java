package cn.jpush.im.android.api;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

public final class JMessageClient {

    /** the signed-in user, or null */
    public static UserInfo getMyInfo() {
        return ClientSession.getMyInfo();
    }

    /** ends the signed-in session on this client */
    public static void logout() {
        ClientSession.signOut();
    }

    public static void getUserInfo(String userName, String appKey, GetUserInfoCallback callback) {
        new GetUserInfoTask(userName, appKey, callback, true, false).execute();
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        new GetGroupInfoTask(groupId, callback, false).execute();
    }
}
