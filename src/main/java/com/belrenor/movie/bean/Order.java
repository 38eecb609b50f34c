/*
 * Serializable ticket order carrying a result code and message alongside the order's quantity,
 * mobile number, price, name, amount, order number and id.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;

/**
 * 类描述:电影票订单
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private int quality;
	private String mobile;
	/**
	 * price and amount are ints that default to 0, so an unset value cannot be told apart from
	 * zero.
	 */
	private int price;
	private String name;
	private int amount;
	private String orderno;
	private String id;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * message and name have setters only, so they can be stored but not read back.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
