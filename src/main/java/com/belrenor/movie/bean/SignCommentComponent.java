/*
 * Collects the counters for one check-in entry, such as the average star, singTol, commentTol,
 * like, nolike, save and savenum, along with a Comment and a list of UserSignBean.
 */
package com.belrenor.movie.bean;

import com.belrenor.protocol.json.Comment;

import java.util.ArrayList;

public class SignCommentComponent {
	private int avgStar;
	private int singTol;
	private int commentTol;
	private int like;
	private int nolike;
	private int save;
	
	public int getSavenum() {
		return savenum;
	}
	public void setSavenum(int savenum) {
		this.savenum = savenum;
	}
	/**
	 * A field separate from save, each with its own getter and setter, so setting one never
	 * changes the other.
	 */
	private int savenum;
	/**
	 * Starts as a new Comment, and signList starts as an empty list, so both getters return
	 * non-null values until a setter is passed null.
	 */
	private Comment comment= new Comment();
	private ArrayList<UserSignBean> signList = new ArrayList<UserSignBean>();
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getNolike() {
		return nolike;
	}
	public void setNolike(int nolike) {
		this.nolike = nolike;
	}
	public int getSave() {
		return save;
	}
	public void setSave(int save) {
		this.save = save;
	}
	public int getSingTol() {
		return singTol;
	}
	public void setSingTol(int singTol) {
		this.singTol = singTol;
	}
	public int getCommentTol() {
		return commentTol;
	}
	public void setCommentTol(int commentTol) {
		this.commentTol = commentTol;
	}
	public int getAvgStar() {
		return avgStar;
	}
	public void setAvgStar(int avgStar) {
		this.avgStar = avgStar;
	}
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public ArrayList<UserSignBean> getSignList() {
		return signList;
	}
	public void setSignList(ArrayList<UserSignBean> signList) {
		this.signList = signList;
	}
}
