package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
