/*
 * One film in a cinema's schedule: name, score, start date, length, image and id, plus show times
 * grouped by day in a map that is created with the object.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述:影院的一部影片及三天的场次
 */
public class FilmPlanBean {
	private String name;
	private String score;
	private String begin;
	private String length;
	private String imgUrl;
	private String id;
	/** Show times per day: "1" today, "2" tomorrow, "3" the day after. */
	private HashMap<String, ArrayList<String>> dayHash = new HashMap<String, ArrayList<String>>();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns the live map rather than a copy. There is no setter, so callers fill it by putting
	 * day keys into it, and it is never null.
	 */
	public HashMap<String, ArrayList<String>> getDayHash() {
		return dayHash;
	}
}
