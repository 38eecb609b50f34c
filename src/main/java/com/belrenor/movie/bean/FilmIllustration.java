/*
 * Film synopsis holder: name, director, actors, type and introduction as strings, each with a
 * getter and setter. No equality is defined, so instances compare by reference, and any field
 * stays null until it is set.
 */
package com.belrenor.movie.bean;

/**
 * 类描述:影片简介
 */
public class FilmIllustration {
	private String name;
	private String director;
	private String actor;
	private String type;
	private String intro;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
}
