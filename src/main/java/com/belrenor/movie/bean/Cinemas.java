/*
 * Holder for a cinema where a voucher kind can be used. Name, telephone and address can be read
 * back, while kind id, cinema id and the coordinates have setters only. The coordinates are
 * strings, so any numeric use must parse them first.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:可使用某券种的影院
 */
public class Cinemas {
	private String cinemaname;
	private String telephone;
	private String address;
	private String kindid;
	private String cinemaId;
	private String lat;
	private String lng;

	public String getCinemaname() {
		return cinemaname;
	}
	public void setCinemaname(String cinemaname) {
		this.cinemaname = cinemaname;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setKindid(String kindid) {
		this.kindid = kindid;
	}
	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
