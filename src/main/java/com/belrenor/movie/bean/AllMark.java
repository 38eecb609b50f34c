/*
 * Plain holder for score history: a total, a score and a list of MarkBean entries, each with a
 * getter and setter and no checks.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;

/**
 * 类描述:积分历史
 */
public class AllMark {
	private int total;
	private int score;
	/**
	 * Null until set; the getter hands back the stored list itself.
	 */
	private ArrayList<MarkBean> markBeanList;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public ArrayList<MarkBean> getMarkBeanList() {
		return markBeanList;
	}
	public void setMarkBeanList(ArrayList<MarkBean> markBeanList) {
		this.markBeanList = markBeanList;
	}
}
