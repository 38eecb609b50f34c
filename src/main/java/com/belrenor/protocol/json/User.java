/*
 * Serializable user profile record whose identity, contact, social, level and registration fields
 * are public and set directly.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

private static final long serialVersionUID = 1L;

	public String id;
	public String mobile;
	public String username;
	public String customername;
	public int gender;
	public String birthday;
	public String lastLoginTime;
	public String idcard;
	public String email;
	public String weibo;
	public String msn;
	public String qqcode;
	public String profile;
	public String child;
	public String intrests;
	public String cards;
	public String parent;
	/**
	 * mark is a boxed Integer, so it stays null when unset, unlike gender and levelrate, which
	 * default to zero.
	 */
	public Integer mark;
	public String realname;
	public String password;
	public String levelName;
	public String level;
	public double levelrate;
	public String registerDate;
	public String cityname;
	public ArrayList<Integer> arrayList;
}
