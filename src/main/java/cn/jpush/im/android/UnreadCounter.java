package cn.jpush.im.android;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unread messages of all conversations together, and the application context of the IM classes
 * (ConversationDb opens its database there; without one it keeps it in memory).
 */
public final class UnreadCounter {
    public static volatile Context context;

    private static final AtomicInteger total = new AtomicInteger();

    public static void add(int delta) {
        total.addAndGet(delta);
    }

    public static int getTotal() {
        return total.get();
    }
}
