package cn.jpush.im.android;

import cn.jpush.im.android.conversation.UserInfoImpl;

/**
 * The signed-in user and the session the IM server gave it. Nothing in this project signs in: a run or a test
 * opens a session at the server and hands it in with signIn.
 */
public final class ClientSession {
    private static volatile UserInfoImpl myInfo;
    private static volatile String sessionId;

    public static synchronized void signIn(UserInfoImpl user, String session) {
        myInfo = user;
        sessionId = session;
    }

    public static synchronized void signOut() {
        myInfo = null;
        sessionId = null;
    }

    public static boolean isSignedIn() {
        return myInfo != null && sessionId != null;
    }

    public static UserInfoImpl getMyInfo() {
        return myInfo;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getUsername() {
        UserInfoImpl user = myInfo;
        return user == null ? null : user.getUserName();
    }

    /** the signed-in user's uid, 0 when signed out */
    public static long getUid() {
        UserInfoImpl user = myInfo;
        return user == null ? 0L : user.getUserID();
    }
}
