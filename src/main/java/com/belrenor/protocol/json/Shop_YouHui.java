/*
 * A recommended-merchant bean with plain accessors. Equality and hashing depend only on id, so two
 * entries with the same id collapse into one in a HashSet even when their other fields differ.
 */
package com.belrenor.protocol.json;

/**
 * A recommended merchant.
 */
public class Shop_YouHui {
	private String id;
	private int like;
	private String name;
	/**
	 * price is kept as a string, unlike star and distance, so no arithmetic is done on it here.
	 */
	private String price;
	private float star;
	private int view;
	private String tag;
	private String icon;
	private int distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public boolean equals(Object o) {
		// A null id is never equal to anything: two merchants with null ids compare false, and
		// both hash to 0.
		return o instanceof Shop_YouHui && id != null && id.equals(((Shop_YouHui) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
