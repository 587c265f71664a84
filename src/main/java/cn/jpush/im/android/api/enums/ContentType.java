package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, file, custom, prompt, event, unknown
}
