/*
 * Write-only holder for a cinema found by film: every field has a setter and none a getter. Unlike
 * Cinema, price is an int and no equality is defined, so instances compare by reference.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:按电影查询的影院
 */
public class CinemaBean {
	private String name;
	private String dis;
	private String tel;
	private int price;
	private String id;
	private String addr;
	private int flag;

	public void setName(String name) {
		this.name = name;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
