/*
 * Serializable booking record whose equality rests on id alone; two Books of exactly the same
 * class with equal id strings are equal.
 */
package com.belrenor.protocol.json;

import java.io.Serializable;

public class Book implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String tel;
	public String description;
	public String title;
	public String id;
	public String shopId;
	public String source;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Book other = (Book) obj;
		return id.equals(other.id);
	}
}
