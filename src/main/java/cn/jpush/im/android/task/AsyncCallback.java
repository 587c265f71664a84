package cn.jpush.im.android.task;

/**
 * A step that runs on the result of the step before it (see AsyncResult.map and then).
 */
public interface AsyncCallback<TIn, TOut> {
    /**
     * Exceptions thrown here become a failed result in map or then.
     */
    TOut apply(AsyncResult<TIn> result) throws Exception;
}
