package com.pelrifen.health.utils.api;

import java.security.MessageDigest;

/**
 * Md5加密
 */
public class MD5Util {

	/**
	 * MessageDigest对象提供计算消息摘要——或者简单的散列值的方法。
	 * 消息可以是原始字节，或者是像字符串或文件这样的较高级的对象。
	 * 消息摘要的“属性”是：它只能按一个方向计算。这意味着让某个人找到另一个与给定消息摘要有相同摘要的消息几乎是不可能的。
	 *
	 * 该算法有几种不同的名称，包括：
	 *
	 * MD5
	 *
	 * Message-Digest algorithm 5
	 *
	 */
	public static final String KEY_MD5 = "MD5";


	/**
	 * 字符串转换成16进制字符串
	 *
	 * @param strTemp
	 * @return
	 * @throws Exception
	 */
	public static String md5(String strTemp) throws Exception {

		byte[] secretBytes = null;
		MessageDigest md = MessageDigest.getInstance(KEY_MD5);   // 生成一个MD5加密计算摘要

		md.update(strTemp.getBytes());  // 计算md5函数
		secretBytes = md.digest();  // digest()返回md5 hash值的字节数组
		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < secretBytes.length; i++) {
			int val = secretBytes[i];
			if (val < 0) {
				val += 256;
			}
			if (val < 16) {
				hexValue.append("0");
			}
			//Integer.toHexString(val)将十进制整数 val 转换为 十六进制的无符号字符串形式
			//就是将整数 val 转为16进制的字符串
			hexValue.append(Integer.toHexString(val));
		}

		strTemp = hexValue.toString();
		return strTemp.toLowerCase();
	}

}
