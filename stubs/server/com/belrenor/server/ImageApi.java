package com.belrenor.server;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the replacement server: the images that the data names (the viewimage path). Serves
 * stubs/data/img/NAME at /img/NAME, the picture of a coupon or shop at /vlife/image, and at
 * /tuan/viewimage?u=URL&w=&h= the picture URL (one of this server's) scaled to fit w×h.
 */
public class ImageApi implements StubServer.Api {
	private static final File DIR = new File("stubs/data/img");
	private final CouponData data = CouponData.get();

	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		byte[] png;
		if (request.path.equals("/tuan/viewimage")) {
			png = viewImage(request.get("u", ""));
			if (png != null && (request.getInt("w", 0) > 0 || request.getInt("h", 0) > 0)) {
				png = scale(png, request.getInt("w", 0), request.getInt("h", 0));
			}
		} else {
			png = picture(request.path, request.params);
		}
		if (png == null) {
			return false;
		}
		reply.bytes("image/png", png);
		return true;
	}

	/** The picture at u when u is an address of this server (any host of stubs/hosts), else null. */
	private byte[] viewImage(String u) throws Exception {
		URI uri;
		try {
			uri = new URI(u);
		} catch (Exception e) {
			return null;
		}
		String host = uri.getHost() == null ? "" : uri.getHost();
		if (!host.endsWith(".example") && !host.equals("localhost") && !host.equals("127.0.0.1")) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		if (uri.getPath().equals("/tuan/viewimage")) {
			return viewImage(params.getOrDefault("u", ""));
		}
		return picture(uri.getPath(), params);
	}

	/** /img/NAME, or /vlife/image?id= a coupon (type 10 or none), a shop (type 3) or a brand (type 2). */
	private byte[] picture(String path, Map<String, String> params) throws Exception {
		String name = null;
		if (path.startsWith("/img/")) {
			name = path.substring("/img/".length());
		} else if (path.equals("/vlife/image")) {
			String id = params.getOrDefault("id", "");
			String type = params.getOrDefault("type", "10");
			JSONObject merchant = null;
			if (type.equals("3")) {
				merchant = data.merchant(id);
			} else if (type.equals("2")) {
				for (JSONObject m : data.merchants()) {
					if (merchant == null && m.optString("shop_id").equals(id)) {
						merchant = m;
					}
				}
			} else {
				try {
					JSONObject coupon = data.coupon(Integer.parseInt(id));
					merchant = coupon == null ? null : data.merchant(coupon.optString("shopId"));
				} catch (NumberFormatException e) {
					merchant = null;
				}
			}
			name = merchant == null ? null : merchant.optString("image");
		}
		File file = name == null || name.contains("/") ? null : new File(DIR, name);
		return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** Scales the picture to fit w×h, keeping its proportions; a side of 0 is free. */
	private static byte[] scale(byte[] png, int w, int h) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(png));
		double f = Math.min(w > 0 ? (double) w / source.getWidth() : Double.MAX_VALUE,
				h > 0 ? (double) h / source.getHeight() : Double.MAX_VALUE);
		int width = Math.max(1, (int) Math.round(source.getWidth() * f));
		int height = Math.max(1, (int) Math.round(source.getHeight() * f));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}
}
