/*
 * Holds the reply to a check-in, with getters and setters for each field. score is a number while
 * count and totalscore are strings, so callers read them as they come and parse them if needed.
 */
package com.belrenor.coupon.checkin.bean;

/**
 * The reply of a check-in: its state, the points earned, the check-in count and the total points.
 */
public class CheckIn {
	/**
	 * Reply state; its message is kept beside it.
	 */
	private int code;
	private String message;
	private int score;
	private String count;
	private String totalscore;

	public CheckIn() {
	}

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTotalscore() {
		return totalscore;
	}

	public void setTotalscore(String totalscore) {
		this.totalscore = totalscore;
	}
}
