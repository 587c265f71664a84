/*
 * Shows the device's phone and SIM contacts in a letter-indexed list and lets the user pick
 * numbers to return to the caller. onCreate wires the views and creates a ShareSortAdapter that
 * shares the two person lists held here. It then starts a ContactsThread whose CallBack fills
 * those lists on the main thread. setStep switches between a browse mode (0) and a multi-select
 * mode (1) and passes the mode to the adapter; item clicks, select-all and the counter all act
 * through the adapter's selection set. setResult, reached from the invite button or from a row's
 * own invite view, returns the chosen numbers and finishes.
 */
package com.normevia.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normevia.contact.thread.ContactsCallBack;
import com.normevia.contact.thread.ContactsThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker that lists phone and SIM contacts and returns the chosen numbers to the caller
 * under the "ContactList" extra with RESULT_OK.
 */
public class ShareAddressBookActivity extends Activity implements
        ContactsCallBack, View.OnClickListener, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {


    private TextView titleView;
    private ListView listView;
    private SideBar sidebar;
    private View cancel;
    private View back;

    private View plentyinvite;
    private View invite;
    private View ly_invite;
    private TextView invite_num;
    private View selectAll;

    /**
     * Owns the selection state; the activity reads counts and numbers from it rather than keeping
     * its own.
     */
    private ShareSortAdapter sortadapter;

    /**
     * Subset of allPersonBeans whose invited flag is false; the adapter shows it in mode 1. Both
     * lists are the same objects the adapter holds, so CallBack only has to add to them and
     * notify.
     */
    private List<PersonBean> unInvitePersonBeans;
    private List<PersonBean> allPersonBeans;

    ContactsThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareaddressbook_activity);
        // init must run first: initData calls setStep, which only reaches the adapter once
        // sortadapter exists, and starts the thread whose callback writes into the lists created
        // in init.
        init();
        initData();
    }

    private void init() {
        back = findViewById(R.id.addressbook_back);
        back.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        sidebar.setOnTouchingLetterChangedListener(this);
        TextView dialog = (TextView) findViewById(R.id.dialog);
        sidebar.setTextView(dialog);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        plentyinvite = findViewById(R.id.plentyinvite);
        plentyinvite.setOnClickListener(this);
        ly_invite = findViewById(R.id.ly_invite);

        selectAll = findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);

        invite_num = (TextView) findViewById(R.id.invite_num);

        invite = findViewById(R.id.invite);
        invite.setOnClickListener(this);

        allPersonBeans = new ArrayList<PersonBean>();
        unInvitePersonBeans = new ArrayList<PersonBean>();
        sortadapter = new ShareSortAdapter(this, allPersonBeans,unInvitePersonBeans);
        listView.setAdapter(sortadapter);
    }

    private void initData() {
        String Title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(Title)) {
            titleView.setText(Title);
        }
        // Opens in multi-select mode, so the adapter shows the uninvited list from the start.
        setStep(1);
        thread = new ContactsThread(this, this);
        thread.start();
    }

    /**
     * Mode 0 shows the bulk-invite button and hides the invite bar and cancel; mode 1 does the
     * reverse. Other values change no views but still reach the adapter, which treats anything but
     * 1 as the full list.
     */
    private void setStep(int step) {
        switch (step) {
            case 0:
                plentyinvite.setVisibility(View.VISIBLE);
                ly_invite.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                break;
            case 1:
                plentyinvite.setVisibility(View.GONE);
                ly_invite.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (sortadapter != null)
            sortadapter.setType(step);

    }

    /**
     * The counter uses INVISIBLE, which keeps its space, when nothing is chosen. Select-all shows
     * as selected only when the chosen count equals the rows shown, e.g. 3 of 3 rows; with 0 rows
     * and 0 chosen it also shows as selected.
     */
    private void changeInviteNum() {
        int inviteNumber = sortadapter.getSelectNumber();
        if (inviteNumber > 0) {
            invite_num.setVisibility(View.VISIBLE);
            invite_num.setText("已选中" + inviteNumber + "个朋友");
        } else {
            invite_num.setVisibility(View.INVISIBLE);
        }
        if (inviteNumber == sortadapter.getCount()) {
            selectAll.setSelected(true);
        } else {
            selectAll.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping sets the thread's stop flag and closes its open cursor. A read still running
        // then ends at its next row, and if the thread has not yet posted, it posts nothing.
        if (thread != null)
            thread.StopThread();
    }

    /**
     * 回调函数
     *
     * @param resultList 读取到的联系人
     */
    @Override
    public void CallBack(List<PersonBean> resultList) {
        // Runs on the main thread because the thread posts it through a main-looper Handler, so
        // the adapter's lists can be changed here. The list arrives already sorted, and the filter
        // below keeps that order in the uninvited list.
        allPersonBeans.addAll(resultList);
        for(int i=0;i<resultList.size();i++) {
            PersonBean   itemPersonBean = resultList.get(i);
            if (!itemPersonBean.getInvited()) {
                unInvitePersonBeans.add(itemPersonBean);
            }
        }
        sortadapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(back)) {
            finish();
        } else if (view.equals(plentyinvite)) {
            setStep(1);
        } else if (view.equals(selectAll)) {
            // When every shown row is already chosen this clears the set; otherwise it fills it
            // with every position.
            if (sortadapter.isSelectAll()) {
                sortadapter.setSelectAll(false);
            } else {
                sortadapter.setSelectAll(true);
            }
            changeInviteNum();
        } else if (view.equals(invite)) {
            // With nothing chosen, a short toast asks the user to pick friends and the activity
            // stays open.
            if (sortadapter.getSelectNumber() == 0) {
                Toast.makeText(this, "请选择想邀请的好友", Toast.LENGTH_SHORT).show();
            } else {
                setResult();
            }
        } else if (view.equals(cancel)) {
            setStep(0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows toggle only outside mode 0. In mode 0 a tap does nothing here, and inviting goes
        // through the row's own invite view in the adapter.
        if (sortadapter.getType() != 0) {
            if (sortadapter.isSelected(position)) {
                sortadapter.inviteRemove(position);
            } else {
                sortadapter.inviteAdd(position);
            }
            sortadapter.notifyDataSetChanged();
            changeInviteNum();
        }
    }

    /**
     * Public because the adapter calls it from a row's invite view. The extra holds the numbers at
     * the chosen positions.
     */
    public void setResult() {
        Intent intent = new Intent();
        intent.putExtra("ContactList", sortadapter.toArrayList());
        setResult(RESULT_OK, intent);
        finish();
    }

    // 侧边栏字母触摸监听
    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used. A result of -1 means no contact
        // starts with it, so the list keeps its scroll position.
        int position = sortadapter.getPositionForSelection(s.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    // 退出处理
    @Override
    public void onBackPressed() {
        // Back leaves multi-select mode first; a second press in mode 0 closes the activity.
        if (sortadapter.getType() == 1) {
            setStep(0);
        } else {
            super.onBackPressed();
        }
    }
}
