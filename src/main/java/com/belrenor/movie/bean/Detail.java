/*
 * Carries a film's id, its introduction text, a total count, a preview URL and a list of Photos,
 * and toString joins all five into one string.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;

/**
 * 类描述:电影介绍
 */
public class Detail {
	private String filmid;
	private String filmintro;
	/**
	 * Set on its own through setTotal, so it need not equal the size of arrayList.
	 */
	private int total;
	private String preUrl;
	/**
	 * Null until setArrayList runs; getArrayList returns this same list object, so a caller that
	 * changes that list changes this Detail.
	 */
	private ArrayList<Photos> arrayList;
	
	public String getFilmid() {
		return filmid;
	}
	public void setFilmid(String filmid) {
		this.filmid = filmid;
	}
	public String getFilmintro() {
		return filmintro;
	}
	public void setFilmintro(String filmintro) {
		this.filmintro = filmintro;
	}
	
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<Photos> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<Photos> arrayList) {
		this.arrayList = arrayList;
	}
	

	
	
	public String getPreUrl() {
		return preUrl;
	}
	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
	@Override
	public String toString() {
		return "Detail [filmid=" + filmid + ", filmintro=" + filmintro
				+ ", total=" + total + ", preUrl=" + preUrl + ", arrayList="
				+ arrayList + "]";
	}
	
	
}
