/*
 * One search result entry: the CouponDetail fields plus shop-only, price, rating and flags for
 * coupon, group, booking and bank offers.
 */
package com.belrenor.protocol.json;

public class AllResultDetail extends CouponDetail {
	public boolean onlyShop;
	public String view;
	public int price;
	public String reason;
	
	public boolean hasCoupon;
	public boolean hasGroup;
	public boolean hasBook;
	public boolean hasBank;
	public float star;
	
	@Override
	public boolean isOnlyShop() {
		return onlyShop;
	}
}
