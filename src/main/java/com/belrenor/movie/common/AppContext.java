/*
 * Static fields shared across screens: a film list that starts null, and a latitude and longitude
 * that start at 0.0.
 */
package com.belrenor.movie.common;

import com.belrenor.movie.bean.Film;

import java.util.ArrayList;

/**
 * 类描述:用于保存Activity间共享的内容
 */
public class AppContext {
	
	public static ArrayList<Film> filmArrayList;
    public static double lat;
    public static double lon;
}
