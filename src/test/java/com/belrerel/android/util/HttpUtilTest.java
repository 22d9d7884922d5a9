/*
 * Checks HttpUtil's three POST helpers against a local JDK HttpServer that echoes what it
 * received. It also checks what they return for a refused port, a URL with no host, a null length
 * and a socket that never answers. The echo reply has two lines, and every expected result has
 * them joined with no separator, as in the first header value followed directly by the content
 * type.
 */
package com.belrerel.android.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;
	private String url;
	/**
	 * The space and the ampersand show the encoding: the form body carries a+b and x%26y, while
	 * headers carry the raw values.
	 */
	private final List<NameValuePair> params = Arrays.<NameValuePair>asList(
			new BasicNameValuePair("username", "a b"), new BasicNameValuePair("password", "x&y"));

	@Before
	public void startServer() throws Exception {
		// Echoes what it got: the body, the two header params and the content type, over two lines.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String text = body + "|" + exchange.getRequestHeaders().getFirst("username") + "|"
					+ exchange.getRequestHeaders().getFirst("password") + "\n"
					+ exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			// The /missing path answers 404.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsFormHeadersAndStreamsAndJoinsLines() {
		assertEquals("username=a+b&password=x%26y|null|nullapplication/x-www-form-urlencoded",
				HttpUtil.post(params, url));
		// The body comes back empty and the headers hold the raw values, so this helper sends the
		// params only as headers, with no Content-Type. Its result is returned despite the 404.
		assertEquals("|a b|x&ynull", HttpUtil.postWithHeaderParams(params, url + "missing"));
		byte[] audio = "RIFF-data".getBytes(StandardCharsets.US_ASCII);
		assertEquals("RIFF-data|null|nullimage/wav",
				HttpUtil.postInputStream(url, new ByteArrayInputStream(audio), audio.length, "wav"));
	}

	@Test
	public void failuresGiveAClassNameOrNull() throws Exception {
		// Binding a free port and closing it again gives a port that is almost surely not
		// listening, so the connection is refused and post returns null.
		ServerSocket free = new ServerSocket(0);
		int refusedPort = free.getLocalPort();
		free.close();
		assertNull(HttpUtil.post(params, "http://127.0.0.1:" + refusedPort + "/"));
		// A URL with no host makes post return the exception's class name instead of null.
		assertEquals("org.apache.http.client.ClientProtocolException", HttpUtil.post(params, "http:///nohost"));
		assertNull(HttpUtil.postInputStream(url, new ByteArrayInputStream(new byte[1]), null, "wav"));

		ServerSocket silent = new ServerSocket(0);
		// The server side accepts, reads a little and closes without sending anything, which makes
		// the header helper return NoHttpResponseException's class name.
		new Thread(() -> {
			try (Socket s = silent.accept()) {
				s.getInputStream().read(new byte[100]);
			} catch (Exception ignored) {
			}
		}).start();
		assertEquals("org.apache.http.NoHttpResponseException",
				HttpUtil.postWithHeaderParams(params, "http://127.0.0.1:" + silent.getLocalPort() + "/"));
		silent.close();
	}
}
