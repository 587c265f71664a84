/*
 * Receives the result of the user info fetch that ConversationDao.cursorToConversation starts when
 * a target user is not stored locally. On a zero response code it reloads the single-chat
 * conversation by the returned user name and the captured app key. It then posts a
 * ConversationRefreshEvent with reason CONVERSATION_INFO_UPDATED on the default EventBus. Any
 * other response code is only logged.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.message.Logger;
import org.greenrobot.eventbus.EventBus;

final class ConversationDaoUserInfoCallback extends GetUserInfoCallback {
   private static final String[] STRINGS;
   /**
    * The app key the fetch was issued with; the reload uses this key and never reads one from the
    * returned UserInfo.
    */
   final String appKey;

   ConversationDaoUserInfoCallback(String appKey) {
      super(false);
      this.appKey = appKey;
   }

   @Override
   public final void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
      Logger.d(STRINGS[1], STRINGS[0] + responseCode);
      // Only code 0 leads to a reload. findConversationByTarget can return null, for example when
      // no matching row exists, and the event is posted with whatever it returns.
      if (responseCode == 0) {
         LocalConversation conversation = ConversationDao.findConversationByTarget(ConversationType.single, userInfo.getUserName(), this.appKey);
         EventBus.getDefault().post(new ConversationRefreshEvent(conversation, ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED));
      }

   }

   static {
      // Fills two STRINGS slots in the same way as the other classes, with position-mod-5 keys 54,
      // 78, 43, 102 and 65, stopping after slot 1.
      byte str_idx__ = 0;
      String[] strings__ = new String[2];
      String string__ = "";
      int emitLast__ = -1;
      decode:
      for (; ; ) {
         char chars[] = string__.toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int m = 0;
            switch (i % 5) {
               case 0:
                  m = 54;
                  break;
               case 1:
                  m = 78;
                  break;
               case 2:
                  m = 43;
                  break;
               case 3:
                  m = 102;
                  break;
               default:
                  m = 65;
                  break;
            }
            chars[i] = (char) (chars[i] ^ m);
         }
         string__ = new String(chars).intern();
         switch (emitLast__) {
            case -1:
               strings__[str_idx__] = string__;
               str_idx__ = 1;
               string__ = "";
               emitLast__ = 0;
               break;
            case 0:
               strings__[str_idx__] = string__;
               break decode;
         }
      }
      STRINGS = strings__;
   }
}
