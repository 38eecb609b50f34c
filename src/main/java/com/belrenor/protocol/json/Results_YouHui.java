/*
 * Container for three lists of comment, coupon and shop results, exposed through getters and
 * setters that pass the list references straight through without copying.
 */
package com.belrenor.protocol.json;

import java.util.ArrayList;

public class Results_YouHui  {
	/**
	 * All three lists stay null until a setter assigns them.
	 */
	ArrayList<Comment_YouHui> comment_YouHuis;
	ArrayList<Coupon_YouHui> coupon_YouHuis;
	ArrayList<Shop_YouHui> shop_YouHuis;
	public ArrayList<Comment_YouHui> getComment_YouHuis() {
		return comment_YouHuis;
	}
	public void setComment_YouHuis(ArrayList<Comment_YouHui> comment_YouHuis) {
		this.comment_YouHuis = comment_YouHuis;
	}
	public ArrayList<Coupon_YouHui> getCoupon_YouHuis() {
		return coupon_YouHuis;
	}
	public void setCoupon_YouHuis(ArrayList<Coupon_YouHui> coupon_YouHuis) {
		this.coupon_YouHuis = coupon_YouHuis;
	}
	public ArrayList<Shop_YouHui> getShop_YouHuis() {
		return shop_YouHuis;
	}
	public void setShop_YouHuis(ArrayList<Shop_YouHui> shop_YouHuis) {
		this.shop_YouHuis = shop_YouHuis;
	}
	
	
	
}
