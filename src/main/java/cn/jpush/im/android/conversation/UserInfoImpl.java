package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;

public class UserInfoImpl extends UserInfo {
    private long userID;
    private String userName;
    private String appKey;
    private String nickname;
    private String notename;
    private String noteText;
    private String signature;
    private String genderString = "";
    private Gender gender = Gender.unknown;
    private String birthday;
    private String region;
    private String address;
    private String avatar;
    private int star;
    private int blacklist;
    private int noDisturb;
    private boolean friend;
    private int mTime;
    private int level;
    private String remark;

    @Override
    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getNotename() {
        return notename;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGenderString() {
        return genderString;
    }

    public void setGenderString(String genderString) {
        this.genderString = genderString;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** the avatar as a local file, or null while it is not on this device */
    @Override
    public File getAvatarFile() {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        File file = new File(avatar);
        return file.exists() ? file : null;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public int getmTime() {
        return mTime;
    }

    public void setmTime(int mTime) {
        this.mTime = mTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** the note name (when asked for), else the nickname, else the user name */
    public String getDisplayName(boolean withNoteName) {
        if (withNoteName && !TextUtils.isEmpty(notename)) {
            return notename;
        }
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    /**
     * Takes the fields of the same user fetched or stored again; blacklist, no-disturb and the note fields
     * (friend, note name, note text) only when asked for, as UserDao writes them.
     */
    public void update(UserInfoImpl user, boolean withBlacklist, boolean withNoDisturb, boolean withNoteInfo) {
        userID = user.userID;
        userName = user.userName;
        appKey = user.appKey;
        nickname = user.nickname;
        signature = user.signature;
        genderString = user.genderString;
        gender = user.gender;
        birthday = user.birthday;
        region = user.region;
        address = user.address;
        avatar = user.avatar;
        star = user.star;
        mTime = user.mTime;
        if (withBlacklist) {
            blacklist = user.blacklist;
        }
        if (withNoDisturb) {
            noDisturb = user.noDisturb;
        }
        if (withNoteInfo) {
            friend = user.friend;
            notename = user.notename;
            noteText = user.noteText;
        }
    }
}
