/*
 * Serializable record of one cinema, with string fields for id, address, name, distance, price and
 * telephone. Identity is the id alone: equals and hashCode both read only id, so two records with
 * different names but the same id are equal and collapse to one entry in a HashSet.
 */
package com.belrenor.movie.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 类描述:电影院信息
 */
public class Cinema implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String address;
	private String cinemaname;
	private String distance;
	private String price;
	private String telephone;
	/**
	 * Write-only: it has a setter but no getter.
	 */
	private int flag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCinemaname() {
		return cinemaname;
	}
	public void setCinemaname(String cinemaname) {
		this.cinemaname = cinemaname;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int hashCode() {
		// Objects.hash on one field gives 31 plus the id's hash, or 31 for a null id.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof Cinema)) {
			return false;
		}
		Cinema other = (Cinema) obj;
		return Objects.equals(id, other.id);
	}
}
