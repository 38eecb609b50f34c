/*
 * Produces a random ordering of 0..n-1 by swapping each position, from the end down, with a
 * randomly chosen position at or before it.
 */
package com.belrenor.coupon.util;

import java.util.Random;

public class RandomUtil {
	/**
	 * 0..n-1的一个随机排列
	 */
	public static int[] get(int n) {
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = i;
		}
		Random random = new Random();
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = result[i];
			result[i] = result[j];
			result[j] = t;
		}
		return result;
	}
}
