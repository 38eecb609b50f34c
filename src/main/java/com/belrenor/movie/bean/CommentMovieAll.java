/*
 * Holds a comment total and a list that starts empty, not null.
 */
package com.belrenor.movie.bean;

import java.util.ArrayList;
import java.util.List;

public class CommentMovieAll {
	public int total;
	public List<CommentMovie> commentList=new ArrayList<CommentMovie>();

}
