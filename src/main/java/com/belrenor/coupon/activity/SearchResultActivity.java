/*
 * Reuses the around list's screen and rows, with a keyword search as the query. The keyword and
 * type come from the intent; the city is read again for each page.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;

/**
 * The merchants of the city matching a keyword (extras keyword and search_type), paged, in the
 * rows of the around list; a row opens the merchant the same way.
 */
public class SearchResultActivity extends AroundActivity {
	private String keyword;
	private int searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so any call the base onCreate makes to createProtocol
		// already sees them.
		keyword = getIntent().getStringExtra("keyword");
		// Without the extra, the type sent is 1.
		searchType = getIntent().getIntExtra("search_type", 1);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(keyword);
	}

	@Override
	protected int getLayout() {
		return R.layout.search_result;
	}

	/**
	 * Always true here: a search result list may always ask for more pages.
	 */
	@Override
	protected boolean canLoad() {
		return true;
	}

	@Override
	protected Protocol createProtocol(int pageIndex) {
		// pageIndex counts from 0 while pn counts from 1: index 0 asks for page 1. The city is
		// read on every page, so a city change mid-list changes later pages.
		Param params = new Param().append("q", keyword).append("type", String.valueOf(searchType))
				.append("c", MapUtil.getCity(this)).append("pn", String.valueOf(pageIndex + 1)).append("ps", "10");
		// location is the around list's inherited field; without it no coordinates are sent.
		if (location != null) {
			params.append("lat", String.valueOf(location.lat)).append("lon", String.valueOf(location.lon));
		}
		return new CProtocol(this, null, "search", params, false);
	}
}
