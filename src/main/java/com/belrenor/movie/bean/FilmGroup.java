/*
 * Group-buy deal for a cinema: address, number bought, image, intro, coordinates, phone, link,
 * title and a long named second. Address, coordinates and phone have setters only, so they cannot
 * be read back.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:影院团购详情
 */
public class FilmGroup {
	private String addr;
	/**
	 * Kept as a string, so a count must be parsed before arithmetic.
	 */
	private String bought;
	private String img;
	private String intro;
	private String lat;
	private String lng;
	private String tel;
	private String url;
	private String title;
	/**
	 * The only numeric field; it is returned exactly as set and defaults to 0.
	 */
	private long second;

	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getBought() {
		return bought;
	}
	public void setBought(String bought) {
		this.bought = bought;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getSecond() {
		return second;
	}
	public void setSecond(long second) {
		this.second = second;
	}
}
