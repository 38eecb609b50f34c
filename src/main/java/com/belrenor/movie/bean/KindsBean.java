/*
 * A voucher kind offered by a cinema: name, intro, kid, type and id, plus an integer price and
 * count. The id has only a setter, so it can be stored but not read back, and price and count read
 * 0 until they are set.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:影院券种
 */
public class KindsBean {
	private String name;
	private String intro;
	private String kid;
	private String type;
	private String id;
	private int price;
	private int count;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
