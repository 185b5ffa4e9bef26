/*
 * Turns Chinese characters into lowercase pinyin without tones, one character at a time, and
 * leaves any other character unchanged. The shared output format is set once in the static block.
 * The string form joins the results with no separator, and a null input gives an empty string.
 */
package com.bellatro.teamoa.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、无声调); 非汉字原样保留
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(getPinyin(text.charAt(i)));
		}
		return sb.toString();
	}

	public static String getPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings takes the first one the library lists.
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Logger.e("PinyinUtil", e.getMessage());
		}
		return String.valueOf(c);
	}
}
