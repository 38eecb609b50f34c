package com.belrenor.server;

/** Part of the replacement server: the coupon side's XML operations (stubs for the coupon server). */
public class CouponApi implements StubServer.Api {
	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		return false;
	}
}
