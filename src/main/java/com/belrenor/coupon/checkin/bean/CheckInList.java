/*
 * Bean for one check-in entry, with getters and setters. Identity is the id alone, both in equals
 * and in hashCode.
 */
package com.belrenor.coupon.checkin.bean;

/**
 * One check-in at a merchant: who, when, the picture and words, and its likes.
 */
public class CheckInList {
	private int id;
	private String icon;
	private String username;
	private String customerid;
	private int count;
	private String atime;
	private String image;
	private String content;
	/**
	 * Like count, kept separately from count.
	 */
	private int like;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	@Override
	public boolean equals(Object o) {
		// Only id is compared. Two entries with the same id are equal even if their content or
		// likes differ, so a fresher copy can replace or remove an older one in collections.
		return o instanceof CheckInList && ((CheckInList) o).id == id;
	}

	@Override
	public int hashCode() {
		// Uses id as the hash, consistent with equals.
		return id;
	}
}
