/*
 * Groups a total with a list of LikeUserInfo and a list of CheckInList; both lists start empty,
 * and the setters swap in the caller's own list.
 */
package com.belrenor.movie.bean;

import com.belrenor.coupon.checkin.bean.CheckInList;

import java.util.ArrayList;

public class SignLikeComponent {
	/**
	 * Set on its own, so it need not match the size of either list.
	 */
	private int total;
	private ArrayList<LikeUserInfo> likeList = new ArrayList<LikeUserInfo>();
	private ArrayList<CheckInList> checkList = new ArrayList<CheckInList>();
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<LikeUserInfo> getLikeList() {
		return likeList;
	}
	public void setLikeList(ArrayList<LikeUserInfo> likeList) {
		this.likeList = likeList;
	}
	public ArrayList<CheckInList> getCheckList() {
		return checkList;
	}
	public void setCheckList(ArrayList<CheckInList> checkList) {
		this.checkList = checkList;
	}
	
	
}
