/*
 * Checks BaseAPI's GET and POST helpers against an echo server on a free loopback port. It also
 * checks that ThemeAPI's calls, which go out over HTTPS, return their failure values when the
 * HTTPS proxy refuses connections.
 */
package com.yixia.weibo.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAPITest {

	@Test
	public void getSendsTheParamsAndPostTheForm() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, the raw query and the body, separated by spaces; a missing query
		// prints as "null".
		server.createContext("/echo", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", 20);
			String get = BaseAPI.getRequestString(url, params);
			// GET carries the caller's params in the query, plus os=android and version=4.0.0.
			assertTrue(get, get.startsWith("GET ") && get.contains("type=20") && get.contains("os=android") && get.contains("version=4.0.0"));

			params = new HashMap<String, Object>();
			params.put("title", "a b");
			String post = BaseAPI.postRequestString(url, params);
			// POST sends no query, so the echo starts with "POST null ". The params go in a
			// form-encoded body, where the space in "a b" becomes "+".
			assertTrue(post, post.startsWith("POST null ") && post.contains("title=a+b") && post.contains("os=android"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void themeCallsGiveTheirFailureValuesWhenTheServerIsDown() throws Exception {
		int port;
		// Binds a free port and closes it at once, so nothing listens there and every proxied
		// HTTPS connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));

		// With the connection refused, getThemes gives null, the two list calls give empty lists,
		// and the banner call gives a model whose title is null.
		assertNull(ThemeAPI.getThemes(20));
		assertEquals(0, ThemeAPI.getThemeMusic().size());
		assertEquals(0, ThemeAPI.getRecommendTheme(1).size());
		assertNull(ThemeAPI.getVideoEffectStoreBannerModel().getTitle());
	}
}
