/*
 * Bundles a kinds list, a group item list and a request state into one result object; the
 * constructor fills all three and each setter can replace one of them later.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;

/**
 * <p>Title:影院喜爱的bean</p>
 */
public class CinemaFavInfo {
	
	private ArrayList<KindsBean> kindsList;
	private ArrayList<GroupItem> groupItemList;
	private RequestState requestState;
	
	/**
	 * Stores the given references as they are, so a null argument stays null and its getter then
	 * returns null.
	 */
	public CinemaFavInfo(ArrayList<KindsBean> kindsList,
			ArrayList<GroupItem> groupItemList, RequestState requestState) {
		super();
		this.kindsList = kindsList;
		this.groupItemList = groupItemList;
		this.requestState = requestState;
	}
	public RequestState getRequestState() {
		return requestState;
	}
	public void setRequestState(RequestState requestState) {
		this.requestState = requestState;
	}
	public ArrayList<KindsBean> getKindsList() {
		return kindsList;
	}
	public void setKindsList(ArrayList<KindsBean> kindsList) {
		this.kindsList = kindsList;
	}
	public ArrayList<GroupItem> getGroupItemList() {
		return groupItemList;
	}
	public void setGroupItemList(ArrayList<GroupItem> groupItemList) {
		this.groupItemList = groupItemList;
	}
	
	
}
