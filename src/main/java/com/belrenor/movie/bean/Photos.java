/*
 * Describes one photo with an id, small and big picture URLs, a preview URL and a total count, and
 * implements Serializable so instances can go through Java serialization.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization uses the default value it computes from
 * the class.
 */
public class Photos implements Serializable{
	private String id;
	private String sPicUrl;
	private String preUrl;
	private String bPicUrl;
	private int  total;
	
	
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getsPicUrl() {
		return sPicUrl;
	}
	public void setsPicUrl(String sPicUrl) {
		this.sPicUrl = sPicUrl;
	}
	
	public String getPreUrl() {
		return preUrl;
	}
	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
	
	public String getbPicUrl() {
		return bPicUrl;
	}
	public void setbPicUrl(String bPicUrl) {
		this.bPicUrl = bPicUrl;
	}
	@Override
	public String toString() {
		return "Photos [id=" + id + ", sPicUrl=" + sPicUrl + ", preUrl="
				+ preUrl + ", bPicUrl=" + bPicUrl + ", total=" + total + "]";
	}
	
	

}
