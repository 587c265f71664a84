package cn.jpush.im.android.api.exceptions;

/**
 * A file too large to be sent.
 */
public class JMFileSizeExceedException extends Exception {
    public JMFileSizeExceedException(String message) {
        super(message);
    }
}
