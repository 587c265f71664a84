package com.normevia.contact.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a text into one token per character: a Chinese character becomes a PINYIN token whose
 * target is its pinyin without tone (ü written as v), any other character a LATIN token. The
 * readings come from pinyin4j; a character with several readings takes the first.
 */
public class HanziToPinyin
{
	private static HanziToPinyin sInstance;
	private HanyuPinyinOutputFormat mFormat;

	public static class Token
	{
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;
	}

	private HanziToPinyin()
	{
		mFormat = new HanyuPinyinOutputFormat();
		// Tones are dropped and ü is written as v, so a reading of lü comes out as "lv".
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized HanziToPinyin getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) throws BadHanyuPinyinOutputFormatCombination
	{
		ArrayList<Token> tokens = new ArrayList<Token>();
		// There is one token per char, so a character outside the BMP becomes two tokens. An empty
		// input gives an empty list.
		for (int i = 0; i < input.length(); i++)
		{
			Token token = new Token();
			token.source = String.valueOf(input.charAt(i));
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(input.charAt(i), mFormat);
			// A character with no reading, such as a digit, letter or punctuation mark, is kept
			// unchanged as a LATIN token.
			if (pinyins != null && pinyins.length > 0)
			{
				token.type = Token.PINYIN;
				token.target = pinyins[0];
			}
			else
			{
				token.type = Token.LATIN;
				token.target = token.source;
			}
			tokens.add(token);
		}
		return tokens;
	}
}
