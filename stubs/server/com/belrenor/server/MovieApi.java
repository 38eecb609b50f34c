package com.belrenor.server;

/** Part of the replacement server: the movie side's JSON operations and the coupon-side requests sent through ThreadManger. */
public class MovieApi implements StubServer.Api {
	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		return false;
	}
}
