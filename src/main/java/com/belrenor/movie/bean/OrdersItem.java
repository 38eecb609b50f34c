/*
 * One row of the order list: order number, product, start time, mobile, status, film and cinema
 * names, voucher fields, and an integer amount, price and quantity. It is Serializable, and its
 * identity is the id alone. equals and hashCode ignore every other field, so the same order seen
 * again with a new status still counts as equal, and a set keeps only one copy.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 类描述:订单列表项
 */
public class OrdersItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized items readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int amount;
	private int price;
	private int quantity;
	private String id;
	private String orderno;
	private String productname;
	private String starttime;
	private String mobile;
	/**
	 * A free-form string; nothing here limits its values.
	 */
	private String status;
	private String filmname;
	private String cinemaname;
	private String cinemanum;
	private String kindid;
	private String type;

	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getFilmname() {
		return filmname;
	}
	public void setFilmname(String filmname) {
		this.filmname = filmname;
	}
	public String getCinemaname() {
		return cinemaname;
	}
	public void setCinemaname(String cinemaname) {
		this.cinemaname = cinemaname;
	}
	public String getCinemanum() {
		return cinemanum;
	}
	public void setCinemanum(String cinemanum) {
		this.cinemanum = cinemanum;
	}
	public String getKindid() {
		return kindid;
	}
	public void setKindid(String kindid) {
		this.kindid = kindid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Objects.hash(id) is 31 plus id.hashCode(), or 31 when id is null.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		// Also false for null, since instanceof never matches null.
		if (!(obj instanceof OrdersItem)) {
			return false;
		}
		OrdersItem other = (OrdersItem) obj;
		// Two items whose ids are both null are equal.
		return Objects.equals(id, other.id);
	}
}
