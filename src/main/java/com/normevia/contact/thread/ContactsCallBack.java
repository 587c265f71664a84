/*
 * Receives the sorted contact list that ContactsThread reads.
 */
package com.normevia.contact.thread;

import com.normevia.contact.PersonBean;

import java.util.List;

public interface ContactsCallBack {
    void CallBack(List<PersonBean> resultList);
}
