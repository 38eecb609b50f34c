/*
 * Turns bytes into their MD5 digest written as 32 lowercase hex digits.
 */
package com.belrenor.coupon.util;

import java.security.MessageDigest;

public class MD5Encoder {
	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String toMd5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf drops the sign extension, so a byte of -1 gives "ff" rather
				// than a negative digit.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
