/*
 * One film comment: author name, time, text and score, all kept as strings.
 */
package com.belrenor.movie.bean;

import java.util.Objects;

/**
 * 类描述:电影评论
 */
public class CommentMovie {
	private String feedname;
	private String feedtime;
	private String content;
	private String score;

	public String getFeedname() {
		return feedname;
	}
	public void setFeedname(String feedname) {
		this.feedname = feedname;
	}
	public String getFeedtime() {
		return feedtime;
	}
	public void setFeedtime(String feedtime) {
		this.feedtime = feedtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, which keeps the equals/hashCode
		// contract. Score is in neither, so two comments that differ only in score are equal.
		return Objects.hash(feedname, feedtime, content);
	}

	@Override
	public boolean equals(Object obj) {
		// Rejects null and other types, but a subclass instance can still equal a CommentMovie.
		if (!(obj instanceof CommentMovie)) {
			return false;
		}
		CommentMovie other = (CommentMovie) obj;
		return Objects.equals(feedname, other.feedname) && Objects.equals(feedtime, other.feedtime) && Objects.equals(content, other.content);
	}
}
