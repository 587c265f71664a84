/*
 * Holds one contact's name, number, full and first-letter pinyin and an invited flag. Every field
 * starts as an empty string or false, so getters return non-null values unless a setter is passed
 * null; the two pinyin getters also turn null or empty into "".
 */
package com.normevia.contact;

import android.text.TextUtils;

public class PersonBean {
	private String Name	= "";
	private String PinYin	= "";
	private String FirstPinYin	= "";
	private String Num	= "";
	private boolean Invited	= false;
	
	public String getName()
	{
		return Name;
	}


	public void setName(String name)
	{
		Name = name;
	}


	public String getPinYin()
	{
		return TextUtils.isEmpty(PinYin)?"":PinYin;
	}


	public void setPinYin(String pinYin)
	{
		PinYin = pinYin;
	}

	public String getFirstPinYin()
	{
		return TextUtils.isEmpty(FirstPinYin)?"":FirstPinYin;
	}


	public void setFirstPinYin(String firstPinYin)
	{
		FirstPinYin = firstPinYin;
	}


	public String getNum()
	{
		return Num;
	}


	public void setNum(String num)
	{
		Num = num;
	}


	public boolean getInvited()
	{
		return Invited;
	}

	public void setInvited(boolean invited)
	{
		Invited = invited;
	}
	
	@Override
	public String toString()
	{
		// The invited flag is left out of this text.
		return "PersonBean [Name=" + Name + ", PinYin=" + PinYin + ", FirstPinYin=" + FirstPinYin + ", Num=" + Num + "]";
	}


	
}
