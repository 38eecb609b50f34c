/*
 * Works out the merchant id from the list in Cache "coupon" and the extra position before
 * MerchantDetailActivity.onCreate runs. It puts the id in the intent as itemId, the extra that
 * screen reads.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

import com.belrenor.protocol.json.AllResult;
import com.tencent.weibo.utils.Cache;

/**
 * A merchant's detail reached from a list: the shake, around and search screens hand the list
 * over in Cache "coupon" and the chosen row in the extra position. The page itself is
 * MerchantDetailActivity's, which reads the row's id from the extra itemId.
 */
public class DetailActivity extends MerchantDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Object coupon = Cache.getCache("coupon");
		int position = getIntent().getIntExtra("position", 0);
		String itemId = null;
		if (coupon instanceof AllResult && position >= 0
				&& position < ((AllResult) coupon).details.size()) {
			itemId = ((AllResult) coupon).details.get(position).id;
		}
		// This must happen before super.onCreate, which reads itemId; a null id is stored as well.
		getIntent().putExtra("itemId", itemId);
		super.onCreate(savedInstanceState);
		// Without a list, or with a position outside it, there is no merchant to show.
		if (itemId == null) {
			finish();
		}
	}
}
