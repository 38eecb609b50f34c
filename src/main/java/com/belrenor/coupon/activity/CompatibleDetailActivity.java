/*
 * Routes a saved favourite to the detail screen of its type, then closes itself. It reads the bean
 * and position that MyStoreActivity leaves in Cache. The "fav" flag it sets makes the next detail
 * screen show the item as already stored. Types 2 and 3 are wrapped in a one-item list at position
 * 0, the form their screens read from Cache.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belrenor.protocol.json.BankCoupon;
import com.belrenor.protocol.json.BankCouponDetail;
import com.belrenor.protocol.json.Bean;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.DetailRef;
import com.belrenor.protocol.json.Group;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;

/**
 * Opens one saved favourite (Cache "bean" and "position", from MyStoreActivity) on the screen of
 * its kind, shown as already stored, and closes itself.
 */
public class CompatibleDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove clears the hand-over entries so a later screen does not pick them up.
		Bean bean = (Bean) Cache.remove("bean");
		Integer position = (Integer) Cache.remove("position");
		Cache.remove("showable");
		DetailRef ref = (DetailRef) bean.getDetails().get(position);
		Cache.put("fav", Boolean.TRUE);
		Intent intent = new Intent();
		// Type 4 opens a ticket, 2 a group deal and 3 a bank offer. Any other type is read as a
		// CouponDetail and opened by its id.
		switch (ref.type) {
		case 4:
			intent.setClass(this, TicketDetailActivity.class);
			intent.putExtra("ticket", (Ticket) ref.detail);
			break;
		case 2:
			Group group = new Group();
			group.details.add((GroupDetail) ref.detail);
			Cache.put("group", group);
			Cache.put("position", 0);
			intent.setClass(this, GroupDetailActivity.class);
			intent.putExtra("close", false);
			break;
		case 3:
			BankCoupon coupon = new BankCoupon();
			coupon.details.add((BankCouponDetail) ref.detail);
			Cache.put("coupon", coupon);
			Cache.put("position", 0);
			intent.setClass(this, BankCouponDetailActivity.class);
			break;
		default:
			intent.setClass(this, MerchantDetailActivity.class);
			intent.putExtra("itemId", ((CouponDetail) ref.detail).id);
			break;
		}
		startActivity(intent);
		finish();
	}
}
