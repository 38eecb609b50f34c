/*
 * Holds one checked-in user's icon, which only the constructor sets.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:签到用户的头像
 */
public class UserSignBean {
	private String icon;

	public UserSignBean(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
}
