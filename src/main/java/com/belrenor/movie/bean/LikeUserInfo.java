/*
 * A user who liked something: an icon that can be read back and an id that can only be set.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:喜欢的用户
 */
public class LikeUserInfo {
	private String icon;
	private String id;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(String id) {
		this.id = id;
	}
}
