/*
 * Callback contract for screens that redisplay their favourites after one changed.
 */
package com.belrenor.coupon.view;

/**
 * A screen listing favourites, told to show them again after one changed.
 */
public interface Showable {
	void onShow();

	/** The favourites of this type changed. */
	void onShow(int type);
}
