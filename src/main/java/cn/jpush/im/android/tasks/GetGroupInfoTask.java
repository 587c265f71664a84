/*
 * Returns a group's information through the given callback. A cached entry is used unless
 * fromServerOnly is set; otherwise the id and callback go to a GetGroupInfoRequest, which is
 * started.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.storage.GroupInfoCache;
import cn.jpush.im.android.protocol.request.GetGroupInfoRequest;

/**
 * Gets a group's information: from GroupInfoCache unless fromServerOnly, else from the server.
 */
public class GetGroupInfoTask {
    private final long groupId;
    private final GetGroupInfoCallback callback;
    private final boolean fromServerOnly;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean fromServerOnly) {
        this.groupId = groupId;
        this.callback = callback;
        this.fromServerOnly = fromServerOnly;
    }

    public void execute() {
        if (!fromServerOnly) {
            GroupInfo cached = GroupInfoCache.get(groupId);
            if (cached != null) {
                // A cache hit reports code 0 with an empty message and returns at once, so no
                // request is started.
                callback.gotResult(0, "", cached);
                return;
            }
        }
        new GetGroupInfoRequest(groupId, callback).start();
    }
}
