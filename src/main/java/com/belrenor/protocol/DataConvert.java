/*
 * Converts between big-endian bytes and int values at a given offset in a byte array. The readers
 * first turn each signed byte into 0 to 255, then shift the bytes into place, and the writers mask
 * each byte out.
 */
package com.belrenor.protocol;

public class DataConvert {

	/**
	 * 从字节数组的nStartIndex位置读取4个字节，按大端顺序转换成int
	 * 
	 * @param nStartIndex
	 *            待转换的数据的起始位置
	 * 
	 * @return 转换得到的int值
	 */
	public static int byte2int(byte[] bMessage, int nStartIndex) {
		// Adding 256 to a negative byte maps -1 to 255 and -128 to 128.
		int first = (bMessage[nStartIndex] >= 0 ? bMessage[nStartIndex]
				: (256 + bMessage[nStartIndex]));
		int second = (bMessage[nStartIndex + 1] >= 0 ? bMessage[nStartIndex + 1]
				: (256 + bMessage[nStartIndex + 1]));
		int third = (bMessage[nStartIndex + 2] >= 0 ? bMessage[nStartIndex + 2]
				: (256 + bMessage[nStartIndex + 2]));
		int fourth = (bMessage[nStartIndex + 3] >= 0 ? bMessage[nStartIndex + 3]
				: (256 + bMessage[nStartIndex + 3]));

		// Bytes 00 00 01 02 give 256 + 2 = 258. A first byte of 128 or more carries into the sign
		// bit and gives a negative int.
		int nValue = (first << 24) + (second << 16) + (third << 8) + (fourth << 0);

		return nValue;
	}

	// 从nStartIndex位置读取2个字节，按大端顺序转换成无符号值
	public static int byte2short(byte[] bMessage, int nStartIndex) {

		int first = (bMessage[nStartIndex] >= 0 ? bMessage[nStartIndex]
				: (256 + bMessage[nStartIndex]));
		int second = (bMessage[nStartIndex + 1] >= 0 ? bMessage[nStartIndex + 1]
				: (256 + bMessage[nStartIndex + 1]));

		// The result ranges from 0 to 65535; it is never sign-extended.
		int nValue = (first << 8) + (second << 0);

		return nValue;

	}

	/**
	 * Writes the most significant byte at ibegin, so indices ibegin through ibegin+3 must all be
	 * inside the array.
	 */
	public static void writeInt(byte[] data, int ibegin, int aIntvalue) {
		data[ibegin + 3] = (byte) (aIntvalue & 0xFF);
		data[ibegin + 2] = (byte) ((aIntvalue >> 8) & 0xFF);
		data[ibegin + 1] = (byte) ((aIntvalue >> 16) & 0xFF);
		data[ibegin + 0] = (byte) ((aIntvalue >> 24) & 0xFF);

	}

	public static void writeShort(byte[] data, int ibegin, short aShortValue) {
		data[ibegin + 1] = (byte) (aShortValue & 0xFF);
		data[ibegin + 0] = (byte) ((aShortValue >> 8) & 0xFF);

	}
}
