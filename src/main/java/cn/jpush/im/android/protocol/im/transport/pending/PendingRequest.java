package cn.jpush.im.android.protocol.im.transport.pending;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.protocol.request.Packet;

import java.io.IOException;

/**
 * A request packet on its way to the IM server.
 */
public final class PendingRequest {
    private final long id;
    private final Packet packet;

    public PendingRequest(long id, Packet packet) {
        this.id = id;
        this.packet = packet;
    }

    /** sends the packet through the connection and reads the response packet */
    public Packet send() throws IOException {
        // Returns only once the response bytes are back, so it must run off the main thread, as
        // ImRequest does. I/O failure surfaces as IOException.
        return new Packet(JCoreInterface.sendRequest(id, packet.toProto().toByteArray()));
    }
}
