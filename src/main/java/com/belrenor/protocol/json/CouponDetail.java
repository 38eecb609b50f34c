/*
 * A merchant detail that is both a favourite (Detail) and a reply bean. parseXml maps the detail
 * element onto a temporary instance through ReflectionFactory and copies its public non-list
 * fields onto this one. It then appends the four list sections, each read from its own wrapper
 * element; group deals go through GroupDetail.parseXml so their shop lists are kept. child and
 * items are package helpers that GroupDetail also uses, and equality and hashing rest on the
 * server id alone.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.ReflectionFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A merchant with its coupons, bank-card offers, group deals and bookings. x is the longitude, y
 * the latitude, distance in metres.
 */
public class CouponDetail extends JsonBean implements Detail, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Local database row id. Because it is private, the reflective copy in parseXml leaves it
	 * untouched.
	 */
	private int dbid;
	public String id;
	public int shop_id;
	public String name;
	public String address;
	public String telno;
	public String introduction;
	public String features;
	public String trade_name;
	public String landmark;
	public String content;
	public String save;
	public int distance;
	public int shops_count;
	public int price;
	public float star;
	public double x;
	public double y;
	public ArrayList<Ticket> tickets = new ArrayList<Ticket>();
	public ArrayList<BankCouponDetail> banks = new ArrayList<BankCouponDetail>();
	public ArrayList<GroupDetail> groups = new ArrayList<GroupDetail>();
	public ArrayList<Book> books = new ArrayList<Book>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getDBId() {
		return dbid;
	}

	@Override
	public void setDBId(int id) {
		this.dbid = id;
	}

	/** True when the merchant has no coupon, bank offer, group deal or booking. */
	public boolean isOnlyShop() {
		return tickets.isEmpty() && banks.isEmpty() && groups.isEmpty() && books.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs a non-null id: two details with id "7" are equal whatever their other
		// fields hold, and a null id always gives false.
		return o instanceof CouponDetail && id != null && id.equals(((CouponDetail) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * The search_detail reply: the scalars of detail, then the items of tickets, banks, groups and
	 * books.
	 */
	@Override
	public JsonBean parseXml(Element root) throws Exception {
		// Only a direct child named detail counts. When it is missing, the scalar fields stay at
		// their defaults and the list sections are still read.
		Element detail = child(root, "detail");
		if (detail != null) {
			// The values are built in a separate instance of the runtime class and then copied, so
			// that parseXml fills this object and can return this.
			CouponDetail values = (CouponDetail) ReflectionFactory.create(detail, getClass());
			// The walk goes from the runtime class up to JsonBean, not including it, so fields a
			// subclass declares are copied as well as those declared here.
			for (Class<?> c = getClass(); c != JsonBean.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// This skips static fields such as serialVersionUID, non-public ones such as
					// dbid, and any List type, which covers the ArrayList fields because
					// isAssignableFrom accepts subtypes. The lists keep their own objects and are
					// filled below.
					if (!Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
							&& !java.util.List.class.isAssignableFrom(f.getType())) {
						f.set(this, f.get(values));
					}
				}
			}
		}
		// Each section takes only the items directly inside its wrapper. Items are appended, so a
		// second parse of the same instance adds duplicates.
		for (Element e : items(root, "tickets", "ticket")) {
			tickets.add((Ticket) ReflectionFactory.create(e, Ticket.class));
		}
		for (Element e : items(root, "banks", "bank")) {
			banks.add((BankCouponDetail) ReflectionFactory.create(e, BankCouponDetail.class));
		}
		for (Element e : items(root, "groups", "group")) {
			// Group deals use GroupDetail.parseXml rather than ReflectionFactory so that each
			// deal's nested shops list is read too.
			groups.add((GroupDetail) new GroupDetail().parseXml(e));
		}
		for (Element e : items(root, "books", "book")) {
			books.add((Book) ReflectionFactory.create(e, Book.class));
		}
		return this;
	}

	/** The first direct child element called name, or null. */
	static Element child(Element parent, String name) {
		// Only direct children are scanned, and text and other non-element nodes are skipped; the
		// first match in document order wins.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The item elements directly inside the direct child wrapper of parent. */
	static ArrayList<Element> items(Element parent, String wrapper, String item) {
		ArrayList<Element> found = new ArrayList<Element>();
		Element w = child(parent, wrapper);
		if (w != null) {
			// The same direct-child rule applies inside the wrapper. A missing wrapper gives an
			// empty list, never null.
			NodeList list = w.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i) instanceof Element && item.equals(list.item(i).getNodeName())) {
					found.add((Element) list.item(i));
				}
			}
		}
		return found;
	}
}
