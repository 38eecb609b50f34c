/*
 * A group-deal record that is both a favourite and a reply bean. parseXml copies the scalar fields
 * from a temporary built by reflection, then reads the shop list with CouponDetail.items.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A group deal; endTime in seconds. A deal without id (id <= 0) is known by its dealUrl.
 */
public class GroupDetail extends JsonBean implements Detail, Serializable {
	private static final long serialVersionUID = 1L;
	private int dbid;
	public int id;
	public String title;
	public String website;
	public String image;
	public String dealUrl;
	public float price;
	public float value;
	public int bought;
	public long endTime;
	public boolean isWap;
	public ArrayList<Shop> shops = new ArrayList<Shop>();

	@Override
	public String getId() {
		// An id of 12 gives "12"; an id of 0 or below gives dealUrl, which may be null.
		return id > 0 ? String.valueOf(id) : dealUrl;
	}

	@Override
	public int getDBId() {
		return dbid;
	}

	@Override
	public void setDBId(int id) {
		this.dbid = id;
	}

	/** The scalars from the direct children of group, then its shops/shop elements. */
	@Override
	public JsonBean parseXml(Element group) throws Exception {
		GroupDetail values = (GroupDetail) ReflectionFactory.create(group, GroupDetail.class);
		// getFields lists public fields, inherited ones included. The declaring-class test keeps
		// only this class's own fields, and the ArrayList test leaves shops to the loop below.
		// Fields added by a subclass are not copied.
		for (Field f : GroupDetail.class.getFields()) {
			if (f.getDeclaringClass() == GroupDetail.class && f.getType() != ArrayList.class) {
				f.set(this, f.get(values));
			}
		}
		// Shops come only from shop elements directly inside a direct shops child; a deal without
		// one keeps an empty list.
		for (Element e : CouponDetail.items(group, "shops", "shop")) {
			shops.add((Shop) ReflectionFactory.create(e, Shop.class));
		}
		return this;
	}
}
