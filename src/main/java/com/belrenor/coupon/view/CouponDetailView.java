/*
 * A single callback, so a screen that holds only the Cache entry can trigger the refresh without
 * knowing the detail screen's class.
 */
package com.belrenor.coupon.view;

/**
 * A merchant's detail as shown (MerchantDetailActivity), handed on in Cache "coupondetail" to
 * the screens that add a comment or report an error, so that it can show the newest comment
 * after them.
 */
public interface CouponDetailView {
	void getCommentNew();
}
