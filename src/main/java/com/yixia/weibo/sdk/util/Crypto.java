/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex.
 */
package com.yixia.weibo.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

	/**
	 * @return 字符串的 MD5，32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two digits, so the 16 digest bytes give 32 characters; a
				// byte of 5 becomes 05.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
