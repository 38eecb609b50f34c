/*
 * Holds one area name together with its list of Cinemas, and toString prints both, including each
 * cinema through its own toString.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;

/**
 * 类描述:电影院信息类
 */
public class Areas  {
	private String area;
	/**
	 * Stays null until setArrayList is called.
	 */
	private ArrayList<Cinemas>  arrayList;


	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public ArrayList<Cinemas> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<Cinemas> arrayList) {
		this.arrayList = arrayList;
	}
	
	@Override
	public String toString() {
		return "Areas [area=" + area + ", arrayList=" + arrayList + "]";
	}
}
