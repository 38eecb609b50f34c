/*
 * Prepares the ticket extra that TicketDetailActivity expects, then lets it run. The ticket is
 * taken from a list and position left in Cache by a list screen. It checks the types and bounds of
 * the hand-over and fills a missing shop name. When that fails, no extra is set and the parent
 * finishes.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

import com.belrenor.coupon.util.StringUtils;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;

import java.util.List;

/**
 * A coupon's detail reached from a list: a merchant's coupons or a recommended merchant's coupon,
 * handed over in Cache "tickets" and "position". The page itself is TicketDetailActivity's,
 * which reads the extra ticket and finishes without one.
 */
public class TicketActivity extends TicketDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Object tickets = Cache.getCache("tickets");
		Object position = Cache.getCache("position");
		// The list screens hold no Showable to tell, so the hand-over is only taken out.
		Cache.remove("showable");
		// Both entries are type-checked, so a stale or foreign Cache value is ignored rather than
		// cast.
		if (tickets instanceof List && position instanceof Integer) {
			List<?> list = (List<?>) tickets;
			int i = (Integer) position;
			// With a list of 2, positions 0 and 1 pass; 2 or -1 leave the extra unset.
			if (i >= 0 && i < list.size() && list.get(i) instanceof Ticket) {
				Ticket ticket = (Ticket) list.get(i);
				// The page is titled with shopName, which a merchant's coupons lack: the merchant's
				// name is taken from the extra shop_name, else the coupon's branch name.
				if (StringUtils.isEmpty(ticket.shopName)) {
					String shopName = getIntent().getStringExtra("shop_name");
					// The name is written into the ticket object itself, so the list that holds it
					// sees the change too.
					ticket.shopName = StringUtils.isEmpty(shopName) ? ticket.branch_name : shopName;
				}
				getIntent().putExtra("ticket", ticket);
			}
		}
		// The extra has to be in the intent before the parent's onCreate reads it.
		super.onCreate(savedInstanceState);
	}
}
