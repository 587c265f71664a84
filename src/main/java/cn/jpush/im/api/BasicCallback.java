package cn.jpush.im.api;

/**
 * Result of an IM call: gotResult gets the response code (0 = success) and its message.
 */
public abstract class BasicCallback {
    /**
     * Fixed at construction; it tells the caller which thread gotResult should run on.
     */
    private final boolean runInUIThread;

    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);
}
