package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {

    public enum Gender {
        unknown, male, female;

        /** the gender stored as its ordinal; null or out of range is unknown */
        public static Gender get(Integer ordinal) {
            if (ordinal == null || ordinal < 0 || ordinal >= values().length) {
                return unknown;
            }
            return values()[ordinal];
        }
    }

    /** user fields that can be updated by name */
    public enum Field {
        address, birthday, gender, region, nickname, signature
    }

    public abstract long getUserID();

    public abstract String getUserName();

    public abstract String getNotename();

    public abstract String getNickname();

    public abstract File getAvatarFile();
}
