package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MediaContent {

    public ImageContent(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }
}
