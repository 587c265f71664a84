/*
 * Middle step of the async upsert in ConversationDao.createOrUpdateConversation. It turns the
 * Integer count from the previous step into a Boolean, logs it, and passes it to
 * ConversationDaoSaveCallback. A positive count gives true; zero or a negative count gives false.
 */
package cn.jpush.im.android.storage;

import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;
import cn.jpush.im.android.message.Logger;

final class ConversationDaoCountToExists implements AsyncCallback {
   private static final String[] STRINGS;

   @Override
   public final Object apply(AsyncResult task) throws Exception {
      // The prior step's result must be a non-null Integer; it is read twice, once for the log and
      // once for the return value.
      Logger.d(STRINGS[1], STRINGS[0] + ((Integer) task.getResult() > 0));
      return (Integer) task.getResult() > 0;
   }

   static {
      // Fills two STRINGS slots with the same loop as ConversationDao. It uses its own
      // position-mod-5 keys, 43, 110, 75, 48 and 36, and stops after slot 1.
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
                  m = 43;
                  break;
               case 1:
                  m = 110;
                  break;
               case 2:
                  m = 75;
                  break;
               case 3:
                  m = 48;
                  break;
               default:
                  m = 36;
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
