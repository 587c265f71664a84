/*
 * Tests PacketHandler dispatch through Probe, a subclass that records the response or error it
 * gets instead of acting on it. A handler gets a response only while its id is in
 * RequestCache.handlers. Response codes 800013 and 800016 sign the session out and post a
 * LoginStateChangeEvent, except on a type 2 packet. notifyError hands the code to the callback and
 * removes the handler. The executor depends on the callback's flag.
 */
package cn.jpush.im.android.protocol.request;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.ImFixture;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.helpers.RequestCache;
import cn.jpush.im.android.protocol.im.proto.Extension;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.api.BasicCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PacketHandlerTest {
    private final List<LoginStateChangeEvent> loginEvents = new CopyOnWriteArrayList<LoginStateChangeEvent>();
    /**
     * -1 means the callback has not run yet; gotResult overwrites it with the code it receives.
     */
    private int code = -1;
    private final BasicCallback callback = new BasicCallback(false) {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
            code = responseCode;
        }
    };

    /**
     * start does nothing and buildPacket returns null, so nothing is ever sent. The test calls the
     * dispatch methods directly and reads the stored response or error.
     */
    private static final class Probe extends PacketHandler {
        Packet response;
        String error;

        Probe(long id, BasicCallback callback) {
            // The id is set directly because it is the key under which registered() puts the probe
            // in RequestCache.handlers.
            this.id = id;
            setCallback(callback);
        }

        @Override
        public void start() {
        }

        @Override
        Packet buildPacket(long key, String sessionId) {
            return null;
        }

        @Override
        public void onResponse(Packet response) {
            this.response = response;
        }

        @Override
        public void onError(String e) {
            error = e;
        }
    }

    @Subscribe
    public void onEvent(LoginStateChangeEvent event) {
        loginEvents.add(event);
    }

    @Before
    public void setUp() {
        new ImFixture();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a packet of the given type with timestamp 1, empty text and no payload. Its extension
     * carries the response code that dispatch inspects.
     */
    private static Packet response(int type, int code) {
        Packet packet = new Packet(type, 1L, "", null);
        packet.extension = Extension.newBuilder().setCode(code).build();
        return packet;
    }

    private Probe registered(long id) {
        Probe probe = new Probe(id, callback);
        // Being in this map is what lets dispatchResponse reach the probe, as the stray case below
        // shows.
        RequestCache.handlers.put(id, probe);
        return probe;
    }

    @Test
    public void aResponseReachesOnlyARegisteredHandler() {
        Probe probe = registered(101L);
        Packet response = response(7, 0);
        probe.dispatchResponse(response);
        assertSame(response, probe.response);

        Probe stray = new Probe(102L, callback);
        // This probe was never put in RequestCache.handlers, so neither onResponse nor onError
        // runs.
        stray.dispatchResponse(response);
        assertNull(stray.response);
        assertNull(stray.error);
    }

    @Test
    public void anInvalidSessionLogsOut() {
        for (int invalid : new int[]{800013, 800016}) {
            // A new fixture before each code signs the session in again, so each pass tests a
            // signed-in client.
            new ImFixture();
            Probe probe = registered(103L);
            probe.dispatchResponse(response(7, invalid));
            assertNull(probe.response);
            // On these codes onError runs with an empty string and the response is not delivered.
            assertEquals("", probe.error);
            assertFalse(ClientSession.isSignedIn());
        }
        // One login event is posted for each of the two codes.
        assertEquals(2, loginEvents.size());
        assertEquals(LoginStateChangeEvent.Reason.user_login_status_unexpected, loginEvents.get(0).getReason());

        // not for a type 2 packet
        new ImFixture();
        Probe checkUser = registered(104L);
        // Code 800013 again, but on a type 2 packet: the session stays signed in and no third
        // event is posted.
        checkUser.dispatchResponse(response(2, 800013));
        assertTrue(ClientSession.isSignedIn());
        assertEquals(2, loginEvents.size());
    }

    @Test
    public void notifyErrorReachesTheCallbackAndDropsTheHandler() {
        Probe probe = registered(105L);
        probe.notifyError(871300, "x");
        assertEquals(871300, code);
        // notifyError also removes the handler from RequestCache.handlers, so a later response for
        // id 105 would not reach it.
        assertFalse(RequestCache.handlers.containsKey(105L));
    }

    @Test
    public void theExecutorFollowsTheCallback() {
        assertSame(AsyncResult.BACKGROUND_EXECUTOR, new Probe(1L, callback).getExecutor());
        BasicCallback onUiThread = new BasicCallback(true) {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        };
        assertSame(AsyncResult.UI_THREAD_EXECUTOR, new Probe(1L, onUiThread).getExecutor());
        // A null callback picks the UI thread executor, as a callback built with true does; only a
        // callback built with false gets the background executor.
        assertSame(AsyncResult.UI_THREAD_EXECUTOR, new Probe(1L, null).getExecutor());
    }
}
