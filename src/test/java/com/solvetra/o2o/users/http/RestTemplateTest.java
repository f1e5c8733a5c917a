/*
 * Checks RestTemplate's wire behavior against a local JDK HttpServer that records each request and
 * its body, then answers 200 with whatever reply and replyHeaders the test set. Config.ApiServer
 * is pointed at that server before each test. Params carry reserved and non-ASCII characters, and
 * the received query or body is decoded and compared with them. Further tests cover empty-reply
 * rewriting, the HMAC Authorization header and the round trip of the session cookie.
 */
package com.solvetra.o2o.users.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvetra.o2o.users.core.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class RestTemplateTest {
	private HttpServer server;
	/**
	 * Filled by the server's handler thread under a lock on requests; body i belongs to request i.
	 */
	private final List<HttpExchange> requests = new ArrayList<HttpExchange>();
	private final List<String> bodies = new ArrayList<String>();
	/**
	 * volatile because the test thread sets it while the handler thread reads it.
	 */
	private volatile String reply = "";
	private final Map<String, String> replyHeaders = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				// The body is read to the end before replying, so the client's write completes
				// before any response is sent.
				for (int n; (n = in.read(b)) != -1;)
					buf.write(b, 0, n);
				synchronized (requests) {
					requests.add(ex);
					bodies.add(buf.toString("UTF-8"));
				}
				for (Map.Entry<String, String> h : replyHeaders.entrySet())
					ex.getResponseHeaders().add(h.getKey(), h.getValue());
				byte[] out = reply.getBytes("UTF-8");
				// A length of -1 tells HttpExchange there is no response body, which an empty
				// reply needs.
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		Config.ApiServer = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String send(String method, Map<String, Object> params, boolean auth) throws Exception {
		return RestTemplate.getInstance(Config.ApiServer).send(method, "/address", params, auth);
	}

	private static Map<String, Object> params() {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		// Holds '&', '=', '+' and space, so any value sent without encoding breaks the pair split
		// or changes on decode.
		p.put("content", "a&b=c d+");
		p.put("mobile", 13800000000L);
		p.put("nick", "张三 & 李四");
		return p;
	}

	private static Map<String, String> decode(String form) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			// The -1 limit keeps an empty value; a stray raw '=' gives more than 2 parts and fails
			// the check.
			String[] kv = pair.split("=", -1);
			assertEquals("unencoded '=' or '&' in " + form, 2, kv.length);
			m.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return m;
	}

	private static Map<String, String> expected() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : params().entrySet())
			m.put(e.getKey(), "" + e.getValue());
		return m;
	}

	@Test
	public void deleteSendsEveryParamEncodedInTheQueryAndNoBody() throws Exception {
		send(Config.DELETE, params(), false);
		HttpExchange ex = requests.get(0);
		assertEquals("DELETE", ex.getRequestMethod());
		assertEquals("/address", ex.getRequestURI().getPath());
		assertEquals(expected(), decode(ex.getRequestURI().getRawQuery()));
		assertEquals("", bodies.get(0));
	}

	@Test
	public void postAndPutSendEveryParamUrlEncodedInTheBody() throws Exception {
		for (String method : new String[] { Config.POST, Config.PUT }) {
			send(method, params(), false);
		}
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "POST" : "PUT", requests.get(i).getRequestMethod());
			assertNull(requests.get(i).getRequestURI().getRawQuery());
			assertEquals(expected(), decode(bodies.get(i)));
		}
	}

	@Test
	public void emptyRepliesBecomeATrueFlag() throws Exception {
		reply = "";
		// An empty reply becomes {"b":true}, an empty array becomes [{"b":true}], and any other
		// reply comes back unchanged.
		assertEquals("{\"b\":true}", send(Config.GET, null, false));
		reply = "[]";
		assertEquals("[{\"b\":true}]", send(Config.GET, null, false));
		reply = "{\"result\":\"SUCCESS\"}";
		assertEquals(reply, send(Config.GET, null, false));
	}

	@Test
	public void authorizedRequestCarriesTheSignatureOfUriAndAgentWithTheConfiguredKey() throws Exception {
		reply = "{\"result\":\"SUCCESS\"}";
		String key = Config.SignKey;
		Config.SignKey = "another key";
		try {
			assertEquals(reply, send(Config.POST, params(), true));
		} finally {
			// Restored in finally so later tests keep the configured key even if the send fails.
			Config.SignKey = key;
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("another key".getBytes(), "HmacSHA1"));
		// HMAC-SHA1 over the path followed by the http.agent system property, Base64-encoded, is
		// what the request must carry.
		String sign = Base64.getEncoder().encodeToString(mac.doFinal(("/address" + System.getProperty("http.agent")).getBytes()));
		assertEquals(sign, requests.get(0).getRequestHeaders().getFirst("Authorization"));
	}

	@Test
	public void sessionCookieIsStoredAndSentBack() throws Exception {
		replyHeaders.put("Set-Cookie", "sid=s%3Aabc.123; Path=/; HttpOnly");
		send(Config.POST, params(), false);
		replyHeaders.clear();
		send(Config.GET, null, false);
		// Only the name=value part of Set-Cookie is sent back, without Path or HttpOnly.
		assertEquals("sid=s%3Aabc.123", requests.get(1).getRequestHeaders().getFirst("Cookie"));
	}
}
