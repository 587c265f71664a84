/*
 * Keeps a process-wide table of request handlers waiting for a response, keyed by ids that nextId
 * hands out from 1 upward.
 */
package cn.jpush.im.android.helpers;

import cn.jpush.im.android.protocol.request.PacketHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The requests waiting for their response, by request id.
 */
public final class RequestCache {
    public static final Map<Long, PacketHandler> handlers = new ConcurrentHashMap<Long, PacketHandler>();

    /**
     * Starts at 0, so the first id handed out is 1, and ids never repeat within a process.
     */
    private static final AtomicLong lastId = new AtomicLong();

    public static long nextId() {
        return lastId.incrementAndGet();
    }
}
