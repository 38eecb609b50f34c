/*
 * Fills a user-center result from an XML root: the code and order total as strings, the unpaid
 * count as an int, and a Customer built by reflection from the first customer element.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.LogUtils;
import com.belrenor.android.util.ReflectionFactory;
import com.belrenor.coupon.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * <code>200</code>
 * <total>10</total>
 * <unpaid>5</unpaid>
 * <customer>
 *     ...
 * </customer>
 */
public class UserCenterHome extends JsonBean{
	public String code;
	public String orderTotal;
	public int orderUnpaid;
	public Customer customer;
	
	@Override
	public JsonBean parseXml(Element root) throws Exception {
		// Fields are read in order inside one try. A failure at the customer step still leaves
		// code, orderTotal and orderUnpaid filled. The error is only logged, and this is returned
		// either way.
		try {
			this.code = XmlUtil.getString(root,"code");
			this.orderTotal = XmlUtil.getString(root,"total");
			this.orderUnpaid = XmlUtil.getInt(root,"unpaid");
			this.customer = (Customer) ReflectionFactory.create(root.getElementsByTagName("customer").item(0),Customer.class);
		}catch (Exception e){
			LogUtils.e("test", "",e);
		}
		return this;
	}
	
}
