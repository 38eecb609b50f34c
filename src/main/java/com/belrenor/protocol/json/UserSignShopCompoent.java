/*
 * A serializable holder for a sign-in or registration reply. requestState is created up front and
 * has no setter, so callers fill the existing instance returned by getRequestState.
 */
package com.belrenor.protocol.json;

import com.belrenor.movie.bean.RequestState;

import java.io.Serializable;

/**
 * The reply of a sign-in or registration: its state, the user and the user's sign and like counts.
 */
public class UserSignShopCompoent implements Serializable {
	private static final long serialVersionUID = 1L;
	private RequestState requestState = new RequestState();
	/**
	 * user stays null until setUser is called, and both counts default to 0.
	 */
	private User user;
	private int signNumber;
	private int likeNumber;

	public UserSignShopCompoent() {
	}

	public RequestState getRequestState() {
		return requestState;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getSignNumber() {
		return signNumber;
	}

	public void setSignNumber(int signNumber) {
		this.signNumber = signNumber;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(int likeNumber) {
		this.likeNumber = likeNumber;
	}
}
