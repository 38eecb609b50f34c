/*
 * Builds an HTML page from a group deal's image and website, taken from Cache, and passes it to
 * the Browsers base as the html extra with a loading tip. The Cache entries it does not use are
 * removed first.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

import com.belrenor.coupon.util.BrowserUtil;
import com.belrenor.protocol.json.GroupDetail;
import com.tencent.weibo.utils.Cache;

import java.net.URLEncoder;

/**
 * A group deal's picture full-screen, for the deal that GroupDetailView hands over in Cache
 * "detail".
 */
public class WebviewActivity extends Browsers {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GroupDetail detail = (GroupDetail) Cache.getCache("detail");
		// Not kept: the static cache would hold on to the calling screen.
		Cache.remove("activity");
		Cache.remove("inFav");
		// With no detail or no image, no html or tip extra is added and the base runs on the
		// intent as it came.
		if (detail != null && detail.image != null) {
			// A 600 by 600 rendering of the deal's image is wrapped into HTML along with the
			// deal's website.
			getIntent().putExtra("html", BrowserUtil.getImageHtml("http://www.deals.example/tuan/viewimage?u="
					+ URLEncoder.encode(detail.image) + "&w=600&h=600", detail.website));
			getIntent().putExtra("tip", "图片加载中，请稍候...");
		}
		// Extras go in before the base onCreate reads the intent.
		super.onCreate(savedInstanceState);
	}
}
