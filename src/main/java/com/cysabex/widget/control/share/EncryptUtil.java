/*
 * Encrypts text with AES in ECB mode with PKCS5 padding. The 16-byte MD5 digest of the key serves
 * as an AES-128 key, and the ciphertext is returned as lowercase hex.
 */
package com.cysabex.widget.control.share;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 分享资源编号用的加密：AES，密钥取其MD5，结果为十六进制
 */
public class EncryptUtil {
	private static final String DEFAULT_KEY = "ftx_share";

	/**
	 * @param key 为null时用默认密钥
	 * @return 加密失败时返回原文
	 */
	public static String encrypt(String text, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(
					(key == null ? DEFAULT_KEY : key).getBytes("utf-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] result = cipher.doFinal(text.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : result) {
				// Each byte becomes two hex digits, so 16 bytes of ciphertext give 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return text;
		}
	}
}
