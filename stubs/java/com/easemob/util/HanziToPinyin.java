// Stand-in for the Easemob chat SDK: its Chinese-to-pinyin helper, handing on to pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin sInstance = new HanziToPinyin();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		/** 原字 */
		public String source;
		/** 汉字的拼音，其他字即原字 */
		public String target;
		public int type;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		// Pinyin comes out lowercase here; the SDK's own HanziToPinyin gives it in capitals.
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	/** 每个字一个Token */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String source = String.valueOf(c);
			String[] pinyins;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				tokens.add(new Token(Token.PINYIN, source, pinyins[0]));
			} else {
				// Each other character becomes its own LATIN token; the SDK's class joins a run of
				// Latin letters into one token.
				tokens.add(new Token(Token.LATIN, source, source));
			}
		}
		return tokens;
	}
}
