package com.belrenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement server: stands in for the app's coupon, movie and image servers, which can't be had
 * here. It listens on 127.0.0.1 port 80, and port 443 over TLS with the certificate of stubs/tls
 * (the app sends logins, orders and payments there), and answers every host name of stubs/hosts; each
 * {@link Api} computes its replies from the data in stubs/data and what was posted since start.
 * Start it with {@link #start()} (the tests and the start command do), or on its own with
 * {@code main}.
 */
public class StubServer {
	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	private static HttpServer server;
	private static final List<Api> APIS = Arrays.asList(new CouponApi(), new MovieApi(), new ImageApi(), new TabsApi(), new MerchantApi());

	/** One operation family: answers a request, or returns false when the path is not its own. */
	public interface Api {
		boolean handle(Request request, Reply reply) throws Exception;
	}

	public static class Request {
		public final String method;
		public final String host;
		/** The path without the query, e.g. /api/push. */
		public final String path;
		/** Query and urlencoded form parameters, query first. */
		public final Map<String, String> params = new LinkedHashMap<>();
		/** Whether it came over TLS (port 443). */
		public final boolean secure;

		Request(String method, String host, String path, boolean secure) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.secure = secure;
		}

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String fallback) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? fallback : value;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}

		public double getDouble(String name, double fallback) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	public static class Reply {
		int status = 200;
		String contentType = "text/plain; charset=UTF-8";
		byte[] body = new byte[0];

		public void text(String contentType, String text) {
			this.contentType = contentType;
			this.body = text.getBytes(StandardCharsets.UTF_8);
		}

		public void xml(String xml) {
			text("text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
		}

		public void json(Object json) {
			text("application/json; charset=UTF-8", json.toString());
		}

		public void bytes(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		public void status(int status) {
			this.status = status;
		}
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			// Already listening, started by another class loader of this JVM.
			return;
		}
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 50);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		for (HttpServer listener : Arrays.asList(server, tls)) {
			listener.createContext("/", StubServer::serve);
			listener.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread thread = new Thread(r, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			listener.start();
		}
	}

	/** The certificate of stubs/tls/server.p12; the JVM trusts it through stubs/tls/trust.p12. */
	private static SSLContext tlsContext() throws IOException {
		try (FileInputStream in = new FileInputStream("stubs/tls/server.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "changeit".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "changeit".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Reply reply = new Reply();
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			Request request = new Request(exchange.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
					exchange.getRequestURI().getRawPath(), exchange instanceof HttpsExchange);
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			parse(body.toString(StandardCharsets.UTF_8), request.params);
			boolean handled = false;
			for (Api api : APIS) {
				if (api.handle(request, reply)) {
					handled = true;
					break;
				}
			}
			if (!handled) {
				reply.status(404);
				reply.text("text/plain; charset=UTF-8", "no such operation: " + request.path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply();
			reply.status(500);
			reply.text("text/plain; charset=UTF-8", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parse(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				into.putIfAbsent(key, value);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("replacement server on 127.0.0.1:" + PORT + " and " + TLS_PORT);
		Thread.currentThread().join();
	}
}
