/*
 * Orders contacts by their full pinyin with String.compareTo, which is case-sensitive, so contacts
 * with empty pinyin sort before all others.
 */
package com.normevia.contact;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PersonBean>
{
	@Override
	public int compare(PersonBean lhs, PersonBean rhs)
	{
		return sort(lhs,rhs);
	}
	
	@SuppressLint("DefaultLocale")
	private int sort(PersonBean lhs, PersonBean rhs)
	{
		String aString = lhs.getPinYin();
		String bString = rhs.getPinYin();
		if(TextUtils.isEmpty(aString)) {
			aString = "";
		}
		if(TextUtils.isEmpty(bString)) {
			bString = "";
		}
		return aString.compareTo(bString);
	}
}
