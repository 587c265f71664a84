/*
 * Handles the end of a group-info fetch. On code 0 it finds the group's conversation by the group
 * id as text and posts a ConversationRefreshEvent with reason CONVERSATION_INFO_UPDATED on the
 * default EventBus; other codes are ignored.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.conversation.LocalConversation;

import org.greenrobot.eventbus.EventBus;

/**
 * The group counterpart of ConversationDaoUserInfoCallback: once the group's information is fetched, the group's
 * conversation is announced as updated.
 */
final class ConversationDaoGroupInfoCallback extends GetGroupInfoCallback {

    ConversationDaoGroupInfoCallback() {
        super(false);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo) {
        if (responseCode == 0) {
            // Group conversations are looked up with a null app key; the event is posted with
            // whatever the lookup returns, including null.
            LocalConversation conversation = ConversationDao.findConversationByTarget(ConversationType.group,
                    String.valueOf(groupInfo.getGroupID()), null);
            EventBus.getDefault().post(new ConversationRefreshEvent(conversation,
                    ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED));
        }
    }
}
