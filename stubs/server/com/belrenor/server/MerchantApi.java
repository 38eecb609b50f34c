package com.belrenor.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the replacement server: the merchant operations the coupon side's CouponApi lacks.
 * add_comment stores a logged-in user's comment on a shop in {@link CouponData}, where
 * get_commentnew and signincomment list it first.
 */
public class MerchantApi implements StubServer.Api {
	private final CouponData data = CouponData.get();

	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		if (!"/api/add_comment".equals(request.path)) {
			return false;
		}
		CouponApi.Xml x = new CouponApi.Xml();
		JSONObject user = data.user(request.get("cid", ""));
		JSONObject shop = data.merchant(request.get("id", ""));
		int star = request.getInt("star", 0);
		String content = request.get("content", "").trim();
		if (user == null || shop == null || star < 1 || star > 5 || content.isEmpty()) {
			x.head(1, user == null ? "请先登录" : shop == null ? "商户不存在" : "请填写评价和评分", 0);
		} else {
			data.addComment(shop.optString("id"), user.optString("customername"), content, star,
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			x.head(0, "评价成功", data.award(user.optString("id"), 2));
		}
		reply.xml("<response>" + x + "</response>");
		return true;
	}
}
