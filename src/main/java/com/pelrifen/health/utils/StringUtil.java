/*
 * Static helpers for lenient number parsing, date formatting, string reshaping and padding to
 * 8-character or 8-byte blocks. Each method works only on its arguments, and the class fields are
 * constants.
 */
package com.pelrifen.health.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 工具类
 */
public class StringUtil {

	public final static int NUMBERFORMATEXCEPTION = -1;
	public final static int NOTACCEPTEDNUMBER = -2;
	public final static String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
			"f"};

	/**
	 * 将String转成Double，否则defaultValue
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static double String2Double(String str, double defaultValue) {
		// Null or empty input yields defaultValue. Whitespace-only input trims to "" and falls
		// back through the caught NumberFormatException, e.g. " 3.5 " → 3.5, "abc" → defaultValue.
		if (str == null || str.length() == 0) {
			return defaultValue;
		}
		str = str.trim();

		double result;
		try {
			result = Double.parseDouble(str);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * 将String转成int，否则defaultValue
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int String2Int(String str, int defaultValue) {
		if (str == null || str.length() == 0) {
			return defaultValue;
		}
		str = str.trim();

		int result;
		try {
			// Decimals and out-of-range values are rejected, so "12.0" or "3000000000" return
			// defaultValue.
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * 将String转成Long，否则defaultValue
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static long String2Long(String str, long defaultValue) {
		if (str == null || str.length() == 0) {
			return defaultValue;
		}
		str = str.trim();

		long result;
		try {
			result = Long.parseLong(str);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * 从date提取出"yyyy.MM.dd HH:mm:ss"的时间
	 * 
	 * @param date
	 * @return
	 */
	public static String DateFormatString(Date date) {
		// Every specifier reuses argument 1, and %tT is HH:mm:ss, giving yyyy.MM.dd HH:mm:ss.
		return String.format("%1$tY.%1$tm.%1$td %1$tT", date);
	}

	/**
	 * 从date提取出format时间
	 * 
	 * @param date
	 * @return
	 */
	public static String DateFormatString(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * map对象的value转化为string:拼接的字符串
	 *
	 * @param map
	 * @return
	 */
	public static String map2String(Map<String, String> map) {
		String gets = "";
		// Keys are dropped and values appended in the map's iteration order, so a LinkedHashMap
		// keeps insertion order. A null value appends the text "null".
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			gets += (String) value;
		}
		return gets;
	}

	/**
	 * 给参数的字符串补齐8的倍数
	 * 
	 * @param needEncodedstring
	 * @return
	 */
	public static String initEncoded(String needEncodedstring) {

		// Prefixes the character count, then left-pads with spaces to a multiple of 8, e.g. "abc"
		// → "3abc" (4 chars) → four spaces + "3abc" (8 chars).
		needEncodedstring = needEncodedstring.length() + needEncodedstring;
		int yu = needEncodedstring.length() % 8;
		if (yu != 0) {
			for (int i = 1; i <= 8 - yu; i++) {
				needEncodedstring = " " + needEncodedstring;
			}
		}
		return needEncodedstring;
	}

	/**
	 * 原样返回参数的字符串
	 * 
	 * @param needEncodedstring
	 * @return
	 */
	public static String initDecoded(String needEncodedstring) {
		return needEncodedstring.toString();
	}

	/**
	 * 将byte数组转化为十六进制字符串
	 * 
	 * @param bytes
	 * @return String
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Sign extension makes a negative byte print as eight digits, e.g. -128 → "ffffff80",
			// so only the last two are kept; 5 → "5" is padded to "05".
			String hexString = Integer.toHexString((int) bytes[i]);
			while (hexString.length() < 2) { // 在前面补零
				hexString = "0" + hexString;
			}
			if (hexString.length() > 2) { // 取后两位
				hexString = hexString.substring(hexString.length() - 2);
			}

			result.append(hexString);
		}
		return result.toString();
	}

	/**
	 * 将字符串转化为byte数组
	 * 
	 * @param hexString
	 * @return byte[]
	 */
	public static byte[] hexStringToByteArray(String hexString) {
        // Returns the string's bytes in the platform default charset; hex digit pairs are not
        // decoded.
        return hexString.getBytes();
    }

	/**
	 * 直接用于页面显示的时候
	 * 
	 * @param content
	 * @return
	 */
	public static String transitionMeaning(String content) {

		// Only < and > are replaced. Neither is special in a regular expression, so replaceAll
		// matches them literally.
		String contents = content.replaceAll("<", "&lt;");
		contents = contents.replaceAll(">", "&gt;");
		return contents;

	}

	/**
	 * 反转字符串
	 * 
	 * @param value
	 * @return
	 */
	public static String transposeString(String value) {
		if (value == null) {
			return "";
		}
		char[] values = value.toCharArray();
		StringBuffer sb = new StringBuffer();

		for (int i = values.length - 1; i >= 0; i--) {
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * @param str   字符串内容
	 * @param append 填充字符
	 * @return
	 */
	public static String bu8(String str, char append) {
		try {
			// The pad count comes from the UTF-8 byte length, with one append char per missing
			// byte. "abc" (3 bytes) gains 5 chars, and one Chinese character (3 bytes) also gains
			// 5.
			byte[] lengthb = str.getBytes("utf-8");
			if (lengthb.length % 8 != 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(str);
				for (int i = 0; i < 8 - (lengthb.length % 8); i++) {
					sb.append(append);
				}
				str = sb.toString();
			}
			return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static byte[] bu8(String str)  {

		try {
			byte[] dataBytes = str.getBytes("gbk");

			if (dataBytes.length % 8 != 0) {
				// The new array's extra slots default to zero, so GBK text of 10 bytes becomes 16
				// bytes ending in 6 zero bytes. Input that is already aligned is returned as the
				// same array.
				byte[] data = new byte[dataBytes.length
						+ (8 - dataBytes.length % 8)];
				for (int i = 0; i < dataBytes.length; i++) {
					data[i] = dataBytes[i];
				}
				return data;
			} else {
				return dataBytes;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 功能描述:非空验证
	* @param value 验证字符
	* @return true,为空或只含空白，false 存在实际值
	*/

	public static boolean isEmpty(String value){
		if(null== value){
			return true;
		}
		// trim removes every char up to U+0020, so whitespace-only strings count as empty.
		if("".equals(value.trim())) {
            return true;
        }
		return false;
	}
}
