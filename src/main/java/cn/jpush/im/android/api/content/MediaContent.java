package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A content backed by a local file.
 */
public abstract class MediaContent extends MessageContent {
    private String localPath;
    private long fileSize;

    protected MediaContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        localPath = file.getAbsolutePath();
        fileSize = file.length();
    }
}
