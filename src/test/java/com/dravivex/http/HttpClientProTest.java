package com.dravivex.http;

import static org.junit.Assert.assertEquals;

import com.dravivex.biztechnews.WeibaoApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientProTest {

	private HttpServer server;
	private final String[] seen = new String[3];
	private String base;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				seen[0] = ex.getRequestHeaders().getFirst("keys");
				seen[1] = ex.getRequestHeaders().getFirst("std");
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1) {
					bos.write(c);
				}
				seen[2] = bos.toString("UTF-8");
				byte[] body = "{\"code\":\"401\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(401, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		WeibaoApplication.mDefaultPref.edit().putString("keys", "k-123").commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getSendsHeadersAndReturnsNon200Body() throws Exception {
		ResponsePro res = new HttpClientPro().get(base + "account/login?a=1");
		assertEquals("401", res.asJSONObject().getString("code"));
		assertEquals("k-123", seen[0]);
		assertEquals("a1.3", seen[1]);
	}

	@Test
	public void formPostEncodesValues() throws Exception {
		new HttpClientPro().post(base + "ad", Arrays.asList(new RequestParameters("positionid", "1"),
				new RequestParameters("q", "a b&中")), false);
		assertEquals("positionid=1&q=a+b%26%E4%B8%AD", seen[2]);
	}
}
