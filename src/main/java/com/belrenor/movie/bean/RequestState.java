/*
 * Serializable result of a request: an integer code and a message, plus an integer score and
 * money. These read 0 or null until set.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;

/**
 * 类描述:请求结果状态
 */
public class RequestState implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No code values are defined here; callers decide which values mean success.
	 */
	private int code;
	private String message;
	private int score;
	private int money;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
}
