/*
 * Reads contacts off the main thread: phone contacts from the contacts provider, then SIM entries
 * from two content URIs. Each entry is kept only if its cleaned number is non-empty. The combined
 * list is sorted with PinyinComparator and handed to the callback through a Handler on the main
 * looper. StopThread may be called from another thread: it sets the volatile isStop flag, which is
 * checked before each row and before posting, and closes whichever cursor the shared cursor field
 * currently holds.
 */
package com.normevia.contact.thread;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.normevia.contact.PersonBean;
import com.normevia.contact.PinyinComparator;
import com.normevia.contact.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsThread extends Thread {
    volatile boolean isStop = false;
    /**
     * Shared with StopThread so a running query can be closed from outside. Each read stores its
     * cursor here and nulls it after closing.
     */
    Cursor cursor = null;
    Context context;
    ContactsCallBack callBack;
    public static String DISPLAY_NAME = "DISPLAY_NAME";
    public static String NUMBER = "NUMBER";

	public ContactsThread(Context context, ContactsCallBack callBack) {
		this.context = context;
        this.callBack = callBack;
        isStop = false;
    }
    public void StopThread() {
        isStop = true;
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor = null;
        }
    }
    public void run() {
        final List<PersonBean> contactsList = new ArrayList<PersonBean>();
        // A stop requested before this point skips the phone query. The SIM read below receives
        // the flag's value at this moment as its own parameter.
        if (!isStop) {
        	getLocalContacts(contactsList);
        }
        getSIMContacts(contactsList, isStop);
        // Sorting happens even after a stop, but the list is only posted when isStop is still
        // false.
        Collections.sort(contactsList, new PinyinComparator());
        if (callBack != null && !isStop) {
            // Posting to the main looper makes CallBack run on the UI thread, where the activity
            // updates its adapter.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() { // 这个Handler是主线程的
                public void run() {
                    callBack.CallBack(contactsList);
                }
            });
        }
    }

	public void getLocalContacts(List<PersonBean> contactsList){
        ContentResolver contentResolver = null;
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
        final String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
        // Without a context there is no resolver, and nothing is added.
        if (contentResolver == null) {
            return;
        }
        try {
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Checked on every row so StopThread can end the loop between rows.
                    if (isStop) {
                        break;
                    }
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (number == null) {
                        number = "";
                    }
                    // Entries whose number Util.getRealNumber reduces to empty are skipped.
                    number = Util.getRealNumber(number);
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // A nameless entry takes the first character of its number as its name; e.g.
                    // number 5551234 gives name "5".
                    if (TextUtils.isEmpty(name)) {
                        name = number.substring(0, 1);
                    }
                    PersonBean person = new PersonBean();
                    person.setName(name);
                    person.setNum(number);
                    person.setPinYin(PinyinUtils.getPingYin(name));
                    person.setFirstPinYin(getFirstSpell(person.getPinYin()));
                    contactsList.add(person);
                }
                // Closed and nulled here on normal completion, so the finally block only closes a
                // cursor left open by an exception.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * 读取SIM卡联系人
     */
    public void getSIMContacts(List<PersonBean> contactsList, boolean isStop) {

        // The parameter isStop shadows the field, so these two checks see the value passed in from
        // run, while the row loop in ReadSIM reads the field.
        if (!isStop) {
            // Both SIM URIs are queried in turn, and rows from each are appended to the same list.
            ReadSIM(context, contactsList, "content://icc/adn");
        }
        if (!isStop) {
            ReadSIM(context, contactsList, "content://sim/adn");
        }
    }
    private void ReadSIM(Context context, List<PersonBean> contactsList, String uri) {
        final String[] projection = new String[] { "name", "number"};
        ContentResolver mContentResolver = null;
        if (context != null) {
            mContentResolver = context.getContentResolver();
        }
        if (mContentResolver == null) {
            return;
        }
        try {
            // Stored in the shared cursor field, so StopThread closes whichever SIM query is
            // running.
            cursor = mContentResolver.query(Uri.parse(uri), projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (isStop) {
                        break;
                    }
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    if (number == null) {
                        number = "";
                    }
                    number = Util.getRealNumber(number);
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = number.substring(0, 1);
                    }
                    PersonBean person = new PersonBean();
                    person.setName(name);
                    person.setNum(number);
                    person.setPinYin(PinyinUtils.getPingYin(name));
                    person.setFirstPinYin(getFirstSpell(person.getPinYin()));
                    contactsList.add(person);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Empty pinyin gives "#"; otherwise the first character uppercased, e.g. "abc" gives "A".
     */
    String getFirstSpell(String pinyin) {
        return TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
    }
}
