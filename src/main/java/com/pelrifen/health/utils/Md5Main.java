/*
 * Produces MD5 hex digests of strings and random values derived from them. sign encodes the text
 * (UTF-8 unless told otherwise), digests it and renders the 16 bytes as 32 lowercase hex
 * characters through bytes2Hex. getRandomPassword feeds a SecureRandom value through the same
 * path.
 */
package com.pelrifen.health.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Md5Main {

    public static String getRandom(){
        String random = String.valueOf(Math.random());
        // Keeps the last six characters of the decimal text of a value in [0,1).
        random = random.substring(random.length()-6);
        return random;
    }

    //用户随机密码
    public static String getRandomPassword()throws Exception{
        String random = String.valueOf(new SecureRandom().nextDouble());
        // Drops the first two characters, the "0." of a typical value, so the fraction digits are
        // hashed; the password is the first 10 hex characters of that digest.
        random = random.substring(2);
        random = sign(random);
        random = random.substring(0,10);
        return random;
    }

	/**
	 * 签名字符串
	 * 
	 * @param text
	 *            需要签名的字符串
	 * @return 签名结果
	 */
	public synchronized static String sign(String text) throws Exception {
		return sign(text, "UTF-8");
	}

	/**
	 * 签名字符串
	 * 
	 * @param text
	 *            需要签名的字符串
	 * @param input_charset
	 *            编码格式
	 * @return 签名结果
	 */
	public synchronized static String sign(String text, String input_charset) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		if (text == null) {
			return "";
		}
		if (input_charset == null) {
			input_charset = "UTF-8";
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(text.getBytes(input_charset));
		return bytes2Hex(md.digest());
	}

	private static String bytes2Hex(byte [] byteArray){
	    String str = "";
	    for (int i = 0; i < byteArray.length; i++) {
	        // Masking with 255 maps the signed byte to 0–255, e.g. -1 → 255 → "ff". A single digit
	        // gets a leading zero, e.g. 10 → "a" → "0a".
	        String hex = Integer.toHexString(byteArray[i] & 255);
	        if(hex.length() == 1)
	            str+="0";
	        str += hex;
	    }
	    return str;
	}

	public static void main(String[] args) {
		try {
			String key = "bytSdqQuery112121144820" +
					"12-10-18 17:50:26byt00037200et123456";
			System.out.println(sign(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
