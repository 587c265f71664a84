package cn.jiguang.api;

import java.io.IOException;

/**
 * Stand-in for the push core SDK behind JCoreInterface: the app key of this app and the connection to the IM
 * server. Here the server is an ImServer (the IM server's stand-in) in this process; connect points the
 * connection at it. Only the members the IM classes call.
 */
public final class JCoreInterface {
    private static volatile ImServer server;
    private static volatile String appKey = "";

    /** sets this app's key and the server the requests go to (null: not connected) */
    public static void connect(ImServer imServer, String key) {
        server = imServer;
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** sends the request packet rid and gives the server's response packet */
    public static byte[] sendRequest(long rid, byte[] packet) throws IOException {
        ImServer imServer = server;
        if (imServer == null) {
            throw new IOException("not connected, request " + rid);
        }
        return imServer.handle(packet);
    }
}
