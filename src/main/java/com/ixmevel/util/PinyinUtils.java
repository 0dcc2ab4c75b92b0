/*
 * Turns Chinese text into pinyin through pinyin4j, with one shared output format set once in a
 * static block. Each character is looked up on its own and, when it has several readings, only the
 * first one is used. Both public methods go through toPinyin, which yields null for anything
 * without a reading, so letters, digits and symbols are copied unchanged.
 */
package com.ixmevel.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case pinyin without tones (ü as v). Characters that are not Chinese are kept as they are.
 */
public class PinyinUtils {
	/**
	 * Shared by every call; it is configured only in the static block below and never changed
	 * after.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** "张三" gives "zhangsan". */
	public static String getPingYin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = toPinyin(c);
			// Readings are joined with no separator, so "张三abc" gives "zhangsanabc".
			sb.append(py != null ? py : String.valueOf(c));
		}
		return sb.toString();
	}

	/** "张三" gives "zs". */
	public static String getFirstSpell(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = toPinyin(c);
			// Only the first letter of each reading is kept, while non-Chinese characters are
			// copied whole.
			sb.append(py != null ? py.charAt(0) : c);
		}
		return sb.toString();
	}

	/** The first reading of a Chinese character, null for any other character. */
	private static String toPinyin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// For a character with several readings the first in pinyin4j's array wins, so
			// heteronyms can give the wrong sound for the context.
			return py != null && py.length > 0 ? py[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
