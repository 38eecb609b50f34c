/*
 * A plain getter and setter bean with no parsing of its own; every field starts at null or zero
 * until it is set.
 */
package com.belrenor.protocol.json;

/**
 * The coupon shown with a recommended merchant; endTime in milliseconds.
 */
public class Coupon_YouHui {
	private String description;
	/**
	 * Stored in milliseconds as the class comment says. A value in epoch seconds would be read
	 * back unchanged and so point 1000 times too close to the epoch.
	 */
	private long endTime;
	private String id;
	private String image;
	private String source;
	private String title;
	/**
	 * usefull and useless are stored and returned as given; nothing here checks their range or
	 * sign.
	 */
	private int usefull;
	private int useless;
	private int useType;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUsefull() {
		return usefull;
	}

	public void setUsefull(int usefull) {
		this.usefull = usefull;
	}

	public int getUseless() {
		return useless;
	}

	public void setUseless(int useless) {
		this.useless = useless;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}
}
