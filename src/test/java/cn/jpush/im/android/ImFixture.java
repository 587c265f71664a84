package cn.jpush.im.android;

import cn.jiguang.api.ImServer;
import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.conversation.UserInfoImpl;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * A signed-in client: the IM server stand-in with the user "me", connected and signed in, the database in the
 * test's application.
 */
public final class ImFixture {
    public static final String APP_KEY = "app-key";

    public final ImServer server = new ImServer();
    public final UserInfoImpl me = new UserInfoImpl();

    public ImFixture() {
        // UnreadCounter needs the test's application as its context before anything is stored.
        UnreadCounter.context = RuntimeEnvironment.getApplication();
        JCoreInterface.connect(server, APP_KEY);
        // The id the server assigns is kept on me, so tests can compare against it.
        me.setUserID(server.registerUser("me", APP_KEY, "Me"));
        me.setUserName("me");
        me.setAppKey(APP_KEY);
        // Signs in last, once me is fully filled in.
        ClientSession.signIn(me, server.openSession("me", APP_KEY));
    }

    /** waits up to five seconds for what a background request does */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 polls of 10 ms make the five seconds. The assert checks once more, so a condition
        // met during the last sleep still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
