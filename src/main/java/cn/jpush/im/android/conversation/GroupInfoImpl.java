package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.GroupInfo;

public class GroupInfoImpl extends GroupInfo {
    private long groupId;
    private String groupName;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public long getGroupID() {
        return groupId;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    /** takes the fields of the same group fetched again */
    public void update(GroupInfoImpl info) {
        groupId = info.groupId;
        groupName = info.groupName;
    }
}
