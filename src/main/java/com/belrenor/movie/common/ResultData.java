/*
 * Carries one parsed response: a total plus up to four lists. The first list is typed by T and the
 * other three are raw, so their element types rest on agreement between the code that fills them
 * and the code that reads them.
 */
package com.belrenor.movie.common;

import java.util.ArrayList;

/**
 * 类描述:一次请求的解析结果。Every list starts null: screens read a null list as a failed
 * request and an empty one as no data.
 */
public class ResultData<T> {
	private int total;
	private ArrayList<T> arrayList;
	/**
	 * Raw type: reading an element needs a cast, and a wrong cast fails only at run time.
	 */
	private ArrayList arrayList2;
	private ArrayList arrayList3;
	private ArrayList arrayList4;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<T> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<T> arrayList) {
		this.arrayList = arrayList;
	}
	public ArrayList getArrayList2() {
		return arrayList2;
	}
	public void setArrayList2(ArrayList arrayList2) {
		this.arrayList2 = arrayList2;
	}
	public ArrayList getArrayList3() {
		return arrayList3;
	}
	public void setArrayList3(ArrayList arrayList3) {
		this.arrayList3 = arrayList3;
	}
	public ArrayList getArrayList4() {
		return arrayList4;
	}
	public void setArrayList4(ArrayList arrayList4) {
		this.arrayList4 = arrayList4;
	}
}
