/*
 * Final step of the async upsert started in ConversationDao.createOrUpdateConversation. It holds
 * the ContentValues and the conversation captured when the chain was built. When the previous
 * step's Boolean is true, it updates the row matched on the conversation's id. When it is false,
 * it inserts the values and maps the insert result through ConversationDaoInsertCallback.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;

import cn.jpush.im.android.conversation.LocalConversation;
import cn.jpush.im.android.task.AsyncCallback;
import cn.jpush.im.android.task.AsyncResult;

final class ConversationDaoSaveCallback implements AsyncCallback {
   /**
    * The values built by toContentValues before the chain started; they are written as they were
    * then, so later changes to the conversation are not included.
    */
   final ContentValues values;
   final LocalConversation conversation;
   private static final String[] STRINGS;

   ConversationDaoSaveCallback(ContentValues values, LocalConversation conversation) {
      this.values = values;
      this.conversation = conversation;
   }

   /**
    * Returns another AsyncResult rather than a plain value, so the chain finishes with the nested
    * update or insert. The id is read from the conversation when this runs, not when the callback
    * was built.
    */
   @Override
   public final Object apply(AsyncResult task) throws Exception {
      return (Boolean) task.getResult() ?ConversationDb.updateAsync(STRINGS[0], this.values, STRINGS[1], new String[]{this.conversation.getId()}):ConversationDb.insertAsync(STRINGS[0], this.values).map(new ConversationDaoInsertCallback());
   }

   static {
      // Fills two STRINGS slots in the same way as the other classes, with position-mod-5 keys 63,
      // 120, 6, 38 and 29, stopping after slot 1.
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
                  m = 63;
                  break;
               case 1:
                  m = 120;
                  break;
               case 2:
                  m = 6;
                  break;
               case 3:
                  m = 38;
                  break;
               default:
                  m = 29;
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
