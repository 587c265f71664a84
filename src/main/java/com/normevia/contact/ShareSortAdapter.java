/*
 * List adapter that renders contacts with one letter header per group and tracks chosen rows as
 * positions in a HashSet. It holds both lists supplied by the activity and points persons at the
 * full list or the uninvited list depending on the mode given to setType. Every count, lookup and
 * selection therefore refers to whichever list is current. The activity drives selection through
 * inviteAdd, inviteRemove and setSelectAll and reads the outcome with getSelectNumber and
 * toArrayList. A row's own invite view selects that single row and ends the activity directly.
 */
package com.normevia.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normevia.contact.thread.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ShareSortAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {
    /**
     * Cast to ShareAddressBookActivity in onClick, so the adapter must be built with that activity
     * as its context.
     */
    private Context context;
    /**
     * Current list: allPersonBeans in mode 0 and unInvaliteBeans in mode 1. Every position used in
     * this class indexes this list.
     */
    private List<PersonBean> persons;
    private List<PersonBean> allPersonBeans;
    private List<PersonBean> unInvaliteBeans;
    private HashSet<Integer> inviteSet;// 已选中的位置

    private int Type = 0;

    public ShareSortAdapter(Context context, List<PersonBean> persons,List<PersonBean> unInvaliteBeans) {
        this.context = context;
        this.allPersonBeans = persons;
        this.unInvaliteBeans = unInvaliteBeans;
        this.persons = allPersonBeans;
        inviteSet = new HashSet<Integer>();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonBean person = persons.get(position);
        // A recycled row is reused only when it carries a tag; otherwise a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sharelist_item, null);
        }
        TextView tv_tag = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_tag);
        // The header letter shows only on the first row with that letter. For rows A, A, B: row 1
        // finds position 0 for 'A', so its tag is hidden, while row 2 finds itself and shows 'B'.
        int selection = person.getFirstPinYin().charAt(0);
        int positionForSelection = getPositionForSelection(selection);

        if (position == positionForSelection) {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(person.getFirstPinYin());
        } else {
            tv_tag.setVisibility(View.GONE);
        }

        TextView tv_name = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_name);
        tv_name.setText(person.getName());
        TextView tv_num = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_num);
        tv_num.setText(person.getNum());

        View view_head = Util.getHolderView(convertView, R.id.view_head);

        View view_invite = Util.getHolderView(convertView, R.id.view_invite);
        // The tag carries the row's position to onClick.
        view_invite.setTag(position);// invite
        view_invite.setOnClickListener(this);

        View view_invited = Util.getHolderView(convertView, R.id.view_invited);

        // In mode 0 the selection marker is disabled; in any other mode it reflects whether this
        // position is in the set.
        if (Type == 0) {
            view_head.setEnabled(false);
        } else {
            view_head.setEnabled(true);
            if (inviteSet.contains(position)) {
                view_head.setSelected(true);
            } else {
                view_head.setSelected(false);
            }
        }

        // Mode 0 offers a per-row invite view for people not yet invited. Other modes hide it and
        // show only the invited marker, because choosing there is done by tapping the row.
        if (Type == 0) {
            if (person.getInvited()) {
                view_invite.setVisibility(View.GONE);
                view_invited.setVisibility(View.VISIBLE);
            } else {
                view_invite.setVisibility(View.VISIBLE);
                view_invited.setVisibility(View.GONE);
            }
        } else {// 邀请列表
            if (person.getInvited()) {
                view_invite.setVisibility(View.GONE);
                view_invited.setVisibility(View.VISIBLE);
            } else {
                view_invite.setVisibility(View.GONE);
                view_invited.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Tapping a row's invite view replaces any earlier selection with that single position,
        // then returns it through the activity, which finishes.
        Object pObject = view.getTag();
        if (pObject != null) {
            int position = (Integer) pObject;
            inviteSet.clear();
            inviteSet.add(position);
            ((ShareAddressBookActivity) context).setResult();
        }
    }

    public int getType() {
        return Type;
    }

    /**
     * Swaps which list is shown; the selection set is left as it is.
     */
    public void setType(int type) {
        Type = type;
        if (type == 1) {
            persons = unInvaliteBeans;
        } else {
            persons = allPersonBeans;
        }
        notifyDataSetChanged();
    }

    public void inviteAdd(int position) {
        inviteSet.add(position);
    }

    public void inviteRemove(int position) {
        if (inviteSet.contains(position)) {
            inviteSet.remove(position);
        }
    }

    /**
     * Maps each chosen position to its number in the current list and skips any position past its
     * end. HashSet iteration decides the order, so the numbers need not follow list order.
     */
    public ArrayList<String> toArrayList() {
        ArrayList<String> contactList = new ArrayList<String>();
        Iterator<Integer> it = inviteSet.iterator();
        while (it.hasNext()) {
            int position = it.next();
            if (position < persons.size()) {
                PersonBean persionBean = persons.get(position);
                contactList.add(persionBean.getNum());
            }
        }
        return contactList;
    }

    public int getSelectNumber() {
        return inviteSet.size();
    }

    /**
     * Linear scan for the first row whose uppercased first letter equals the given character, or
     * -1 when none does; getView and the side bar both depend on it.
     */
    public int getPositionForSelection(int selection) {
        for (int i = 0; i < persons.size(); i++) {
            String Fpinyin = persons.get(i).getFirstPinYin();
            char first = Fpinyin.toUpperCase().charAt(0);
            if (first == selection) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the set's size equals the row count, so an empty list with nothing chosen counts
     * as all selected.
     */
    public boolean isSelectAll() {
        return inviteSet.size() == persons.size();
    }

    /**
     * Selecting all adds positions 0 through size minus one of the current list.
     */
    public void setSelectAll(boolean isSelect) {
        if (isSelect) {
            for (int i = 0; i < persons.size(); i++) {
                inviteSet.add(i);
            }
        } else {
            inviteSet.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return inviteSet.contains(position);
    }
}
