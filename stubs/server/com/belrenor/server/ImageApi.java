package com.belrenor.server;

/** Part of the replacement server: the images that the data names (the viewimage path). */
public class ImageApi implements StubServer.Api {
	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		return false;
	}
}
