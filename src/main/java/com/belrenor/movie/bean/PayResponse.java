/*
 * Result of a payment request: a message, order info and an id, each a string stored and returned
 * unchanged.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:支付请求结果
 */
public class PayResponse {
	private String message;
	private String orderInfo;
	private String id;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
