/*
 * Encrypts text to a hex string and decrypts such hex back to text with DES in ECB mode with PKCS5
 * padding, building a fresh cipher for each call through the private cipher helper. Both public
 * methods encode text as UTF-8, catch every exception, print its stack trace and return an empty
 * string, so callers get no exception on failure.
 */
package com.pelrifen.health.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（支付密码、动态码），密文为十六进制文本
 */
public class EncryptionUtil {

	/**
	 * 加密
	 * @param plain 明文
	 * @param key 密钥
	 * @return 十六进制密文，失败返回空串
	 */
	public static String encrypt(String plain, String key) {
		try {
			// PKCS5 padding rounds the output up to whole 8-byte blocks; e.g. a 5-byte plaintext
			// gives 8 bytes, which is 16 hex characters.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return StringUtil.byteArrayToHexString(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解密
	 * @param hex 十六进制密文
	 * @param key 密钥
	 * @return 明文，失败返回空串
	 */
	public static String decrypt(String hex, String key) {
		try {
			// Two hex characters make one byte; an odd length drops the last character, e.g. 17
			// characters give 8 bytes.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// Radix 16 accepts either letter case; a non-hex pair throws
				// NumberFormatException, which ends in the empty result.
				data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
		// when there are fewer.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
