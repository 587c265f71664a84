package com.normevia.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normevia.contact.thread.Util;

import java.util.List;

/**
 * Backs the contact list: one row per contact in list order, with the letter header shown on the
 * first row of each letter.
 */
public class SortAdapter extends BaseAdapter
{
	private Context context;
	private List<PersonBean> persons;

	public SortAdapter(Context context, List<PersonBean> persons)
	{
		this.context = context;
		this.persons = persons;
	}

	@Override
	public int getCount()
	{
		return persons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return persons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PersonBean person = persons.get(position);
		// A row without a tag has not been through Util.getHolderView, so a fresh row is inflated
		// instead of reusing it.
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		TextView tv_tag = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_tag);
		// The header shows only on the first row carrying this letter, and later rows with the
		// same letter get none. Each call scans the list from the start.
		if (position == getPositionForSelection(person.getFirstPinYin().charAt(0)))
		{
			tv_tag.setVisibility(View.VISIBLE);
			tv_tag.setText(person.getFirstPinYin());
		}
		else
		{
			tv_tag.setVisibility(View.GONE);
		}
		TextView tv_name = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_name);
		tv_name.setText(person.getName());
		TextView tv_num = (TextView) Util.getHolderView(convertView, R.id.tv_lv_item_num);
		tv_num.setText(person.getNum());
		return convertView;
	}

	/**
	 * The first row whose letter is the given upper-case letter, or -1 when none has it.
	 */
	public int getPositionForSelection(int selection)
	{
		// This compares the char's code with selection, so 'A' matches 65. An empty list returns
		// -1.
		for (int i = 0; i < persons.size(); i++)
		{
			if (persons.get(i).getFirstPinYin().charAt(0) == selection)
			{
				return i;
			}
		}
		return -1;
	}
}
