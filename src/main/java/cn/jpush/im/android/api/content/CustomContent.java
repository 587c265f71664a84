package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {
    private Map<String, String> values = new HashMap<String, String>();

    public void setAllValues(Map<? extends String, ? extends String> map) {
        values.putAll(map);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
