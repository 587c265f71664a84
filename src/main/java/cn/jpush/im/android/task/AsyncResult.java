package cn.jpush.im.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The result of a step: a value, or the error that stopped it. The steps chained with map and then run on
 * the value; after an error they are skipped and the error is handed on.
 */
public final class AsyncResult<T> {
    /**
     * Each command is posted to the main looper through a new Handler.
     */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * The cached pool creates threads as needed without a bound. Daemon threads do not keep the
     * process alive.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "im-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final T result;
    private final Exception error;

    private AsyncResult(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> AsyncResult<T> forResult(T result) {
        return new AsyncResult<T>(result, null);
    }

    public static <T> AsyncResult<T> failed(Exception error) {
        return new AsyncResult<T>(null, error);
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    /** the callback's return value as the next result */
    public <R> AsyncResult<R> map(AsyncCallback<T, R> callback) {
        // After an error the callback never runs, and the same error is handed on.
        if (error != null) {
            return failed(error);
        }
        try {
            return forResult(callback.apply(this));
        } catch (Exception e) {
            return failed(e);
        }
    }

    /** the AsyncResult that the callback returns as the next result */
    public <R> AsyncResult<R> then(AsyncCallback<T, AsyncResult<R>> callback) {
        if (error != null) {
            return failed(error);
        }
        try {
            AsyncResult<R> next = callback.apply(this);
            // A callback that returns null counts as success with a null value.
            return next != null ? next : AsyncResult.<R>forResult(null);
        } catch (Exception e) {
            return failed(e);
        }
    }
}
