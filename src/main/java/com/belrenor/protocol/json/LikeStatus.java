/*
 * A bean holding a like-state string and a list of photo strings.
 */
package com.belrenor.protocol.json;

import java.util.ArrayList;

/**
 * The user's like of a merchant ("1" liked, "2" unliked, "3" disliked, "4" undisliked) and the
 * photos of those who like it.
 */
public class LikeStatus {
	private String like;
	private ArrayList<String> arrayList = new ArrayList<String>();

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	/**
	 * Returns the bean's own list under a raw type, so a caller's changes to it alter this bean.
	 */
	public ArrayList getArrayList() {
		return arrayList;
	}

	/**
	 * Replaces the list reference; a null is stored as is.
	 */
	public void setArrayList(ArrayList<String> arrayList) {
		this.arrayList = arrayList;
	}
}
