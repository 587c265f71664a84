package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.conversation.GroupRecord;
import cn.jpush.im.android.message.JsonUtils;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * What a message carries; its JSON form is the message's content JSON.
 */
public abstract class MessageContent {
    private Map<String, Object> extras;

    public abstract ContentType getContentType();

    public void setBooleanExtra(String key, Boolean value) {
        putExtra(key, value);
    }

    public void setNumberExtra(String key, Number value) {
        putExtra(key, value);
    }

    public void setStringExtra(String key, String value) {
        putExtra(key, value);
    }

    public void setExtras(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            putExtra(entry.getKey(), entry.getValue());
        }
    }

    private void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Reads a content of the given type from its JSON; an unknown type has no content class and gives null.
     */
    public static MessageContent fromJson(JsonElement json, ContentType type) {
        Class<? extends MessageContent> contentClass;
        switch (type) {
            case text:
                contentClass = TextContent.class;
                break;
            case image:
                contentClass = ImageContent.class;
                break;
            case voice:
                contentClass = VoiceContent.class;
                break;
            case location:
                contentClass = LocationContent.class;
                break;
            case file:
                contentClass = FileContent.class;
                break;
            case custom:
                contentClass = CustomContent.class;
                break;
            case prompt:
                contentClass = PromptContent.class;
                break;
            case event:
                contentClass = GroupRecord.class;
                break;
            default:
                return null;
        }
        return JsonUtils.fromJson(json, contentClass);
    }
}
