/*
 * Saved login values, kept as a serializable bean. The constructor sets every field, and loginType
 * is stored as given without being checked against which pair is filled.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

/**
 * What the next start logs in with: a weibo account (uid, uname) or a name and MD5 password.
 */
public class AutoLoginBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int loginType;
	public String uid;
	public String uname;
	public String username;
	public String password;

	public AutoLoginBean(int loginType, String uid, String uname, String username, String password) {
		this.loginType = loginType;
		this.uid = uid;
		this.uname = uname;
		this.username = username;
		this.password = password;
	}
}
