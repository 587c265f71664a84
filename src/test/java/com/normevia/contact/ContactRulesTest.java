package com.normevia.contact;

import static org.junit.Assert.assertEquals;

import com.normevia.contact.thread.Util;

import org.junit.Test;

public class ContactRulesTest
{
	@Test
	public void pinyinSpellsEachHanziWithoutToneAndKeepsOtherText()
	{
		assertEquals("lvbubob 2", PinyinUtils.getPingYin("吕布Bob 2"));
	}

	@Test
	public void realNumberKeepsOnlyDigitsAndDropsTheCountryCode()
	{
		assertEquals("01088886666", Util.getRealNumber("(010) 8888-6666"));
		assertEquals("13800138000", Util.getRealNumber(" +86 138 0013 8000"));
		assertEquals("", Util.getRealNumber("无"));
	}
}
