/*
 * Finds a character's pinyin initial by locating its GB2312 section-position number between
 * ascending bounds.
 */
package com.pelrifen.health.utils;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母（按GB2312一级汉字区位码范围查找）
 */
public class CNFirstLetterUtil {

	// 各字母起始区位码
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 取大写首字母，非一级汉字返回原字符（字母转大写）
	 */
	public static char getFirstLetter(char c) {
		// 多音字取地名读音：重庆 chong
		if (c == '重') {
			return 'C';
		}
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (bytes.length < 2) {
			return Character.toUpperCase(c);
		}
		// Each byte minus 160 gives the row and column; for example, bytes 0xB0 0xA1 give 16*100+1
		// = 1601, which matches the first bound and yields 'A'.
		int secPosValue = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			// SEC_POS_VALUES has one more entry than FIRST_LETTERS, so i+1 stays in range; values
			// past the last bound fall through.
			if (secPosValue >= SEC_POS_VALUES[i] && secPosValue < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		return c;
	}
}
