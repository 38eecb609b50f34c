/*
 * Holds one past rating: a date kept as plain text and an integer mark value that defaults to 0.
 */
package com.belrenor.movie.bean;

/**
 * <p>Title:历史评分记录Bean</p>
 */
public class MarkBean {
	private String date;
	private int markvalue;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getMarkvalue() {
		return markvalue;
	}
	public void setMarkvalue(int markvalue) {
		this.markvalue = markvalue;
	}
	
}
