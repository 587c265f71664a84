package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContent extends MediaContent {
    /** largest file that can be sent */
    static final long MAX_FILE_SIZE = 100L * 1024 * 1024;

    private String fileName;

    public FileContent(File file, String fileName) throws FileNotFoundException, JMFileSizeExceedException {
        super(file);
        if (file.length() > MAX_FILE_SIZE) {
            throw new JMFileSizeExceedException(file.getName());
        }
        this.fileName = fileName;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.file;
    }
}
