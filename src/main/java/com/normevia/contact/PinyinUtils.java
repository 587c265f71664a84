/*
 * Builds a lowercase pinyin string by joining tokens: PINYIN tokens add their target text and all
 * other tokens add their source text unchanged.
 */
package com.normevia.contact;

import com.normevia.contact.util.HanziToPinyin;

import java.util.ArrayList;

public class PinyinUtils {
	
	/** Converts the input string to lowercase pinyin.
	 *
	 */
	public static String getPingYin(String inputString) {
        ArrayList<HanziToPinyin.Token> tokens = null;
		try {
			tokens = HanziToPinyin.getInstance().get(inputString);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
        StringBuilder sb = new StringBuilder();
        // When conversion throws or yields no tokens, the result is an empty string.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // toLowerCase with no argument uses the default locale.
        return sb.toString().toLowerCase();
	}

}
