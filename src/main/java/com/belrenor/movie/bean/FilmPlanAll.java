/*
 * Wraps a cinema's whole schedule as a single list of FilmPlanBean, one entry per film; the list
 * is null until set.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;

/**
 * 类描述:影院的排期(全部影片)
 */
public class FilmPlanAll {
	private ArrayList<FilmPlanBean> fimArrayList;

	public ArrayList<FilmPlanBean> getFimArrayList() {
		return fimArrayList;
	}
	public void setFimArrayList(ArrayList<FilmPlanBean> fimArrayList) {
		this.fimArrayList = fimArrayList;
	}
}
