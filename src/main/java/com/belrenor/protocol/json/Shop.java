/*
 * Serializable merchant record with flags for coupons, group buys and bank offers, plus distance,
 * average price, rating and contact details.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

public class Shop implements Serializable {


	/**
	 * A fixed serial version keeps stored Shop objects readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 商户名称
	 */
	public String name;

	/**
	 * 商户id
	 */
	public String id;

	public String shop_id;

	/**
	 * 是否有优惠券
	 */
	public boolean hasCoupon;

	/**
	 * 是否有团购
	 */
	public boolean hasGroup;

	/**
	 * 是否有银豆
	 */
	public boolean hasBank;

	/**
	 * 仅仅是商户，没有相关的优惠券团购
	 */
	public boolean onlyShop;

	/**
	 * 与用户的距离
	 */
	public int distance;

	/**
	 * 人均消费
	 */
	public int price;

	
	public float star;

	public String address;

	public String trade_name;

	public String telno;

	


}
