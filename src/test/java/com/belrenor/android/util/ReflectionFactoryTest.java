/*
 * Parses a two-result XML reply with the JDK DOM parser and hands its root element to AllResult.
 * It then checks which fields of the one resulting detail bean were filled from an attribute, from
 * child elements and from the nested tickets element.
 */
package com.belrenor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.CouponDetail;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** A list reply's result elements become beans through ReflectionFactory (AllResult). */
public class ReflectionFactoryTest {

	@Test
	public void resultElementsFillTheBeanAndItsSuperclass() throws Exception {
		// The first result mixes an attribute, a nested tickets list and padded text. The second
		// carries a distance that is not a number, so only one detail comes out.
		String xml = "<response><total>2</total>"
				+ "<result onlyShop=\"1\"><tickets><ticket><id>99</id></ticket></tickets>"
				+ "<id>7</id><name> 小馆 </name><price>35</price><star>4.5</star>"
				+ "<x>116.4</x><y>39.9</y><hasCoupon>true</hasCoupon></result>"
				+ "<result><id>8</id><distance>far</distance></result></response>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("utf-8"))).getDocumentElement();
		AllResult all = (AllResult) new AllResult().parseXml(root);

		// the second result has a distance that is no number: it is skipped
		assertEquals(1, all.getDetails().size());
		AllResultDetail d = (AllResultDetail) all.getDetails().get(0);
		assertEquals("7", d.id);
		// The name's surrounding spaces are expected to be trimmed.
		assertEquals("小馆", d.name);
		assertTrue(d.isOnlyShop());
		assertTrue(d.hasCoupon);
		assertEquals(35, d.price);
		// The same object is checked through both the AllResultDetail and CouponDetail views, so a
		// price field declared on each level has to be filled.
		assertEquals(35, ((CouponDetail) d).price);
		assertEquals(4.5f, ((CouponDetail) d).star, 0);
		assertEquals(116.4, d.x, 0);
		assertEquals(39.9, d.y, 0);
		// The tickets list is expected empty, although the XML holds one ticket under tickets.
		assertTrue(d.tickets.isEmpty());
	}
}
