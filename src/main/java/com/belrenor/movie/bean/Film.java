/*
 * Film record with its listing fields (name, price, director, cast, running length, images, start
 * date, score, days remaining, type) and the voucher that goes with it. Every field is a String,
 * numbers included, so callers must parse them before doing arithmetic. Equality and hashing use
 * filmid only, so lists and sets of films deduplicate by id whatever the other fields hold.
 */
package com.belrenor.movie.bean;

import java.util.Objects;

/**
 * 类描述:电影信息
 */
public class Film {
	/**
	 * The only identity key: equals and hashCode read nothing else.
	 */
	private String filmid;
	private String filmName;
	private String price;
	private String director;
	private String impersonator;
	private String length;
	private String imageUrl;
	private String detailimage;
	private String begin;
	private String score;
	private String remainday;
	private String filmtype;
	/** The film's voucher: its kind, that kind's seller and number of cinemas. */
	private String kindid;
	private String sellername;
	private String cinemanum;

	public String getFilmid() {
		return filmid;
	}
	public void setFilmid(String filmid) {
		this.filmid = filmid;
	}
	public String getFilmName() {
		return filmName;
	}
	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public String getImpersonator() {
		return impersonator;
	}
	public void setImpersonator(String impersonator) {
		this.impersonator = impersonator;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDetailimage() {
		return detailimage;
	}
	public void setDetailimage(String detailimage) {
		this.detailimage = detailimage;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getRemainday() {
		return remainday;
	}
	public void setRemainday(String remainday) {
		this.remainday = remainday;
	}
	public String getFilmtype() {
		return filmtype;
	}
	public void setFilmtype(String filmtype) {
		this.filmtype = filmtype;
	}
	public String getKindid() {
		return kindid;
	}
	public void setKindid(String kindid) {
		this.kindid = kindid;
	}
	public String getSellername() {
		return sellername;
	}
	public void setSellername(String sellername) {
		this.sellername = sellername;
	}
	public String getCinemanum() {
		return cinemanum;
	}
	public void setCinemanum(String cinemanum) {
		this.cinemanum = cinemanum;
	}

	@Override
	public int hashCode() {
		// Objects.hash on a single field gives 31 plus the id's hashCode, or 31 when filmid is
		// null.
		return Objects.hash(filmid);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) is false.
		if (!(obj instanceof Film)) {
			return false;
		}
		Film other = (Film) obj;
		// Two films whose ids are both null are equal, since Objects.equals(null, null) is true.
		return Objects.equals(filmid, other.filmid);
	}
}
