/*
 * Runs ZooHostValve on a request preset to localhost port 8080, with a stub next valve that
 * captures what it is handed, so each test checks both that the same request is forwarded and its
 * resulting name, port and Host header.
 */
package com.lanmeto.zoo.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.junit.Before;
import org.junit.Test;

public class ZooHostValveTest {

	private Request request;

	/**
	 * Set only by the stub next valve; stays null if the valve never forwards.
	 */
	private Request seen;

	private ZooHostValve valve;

	@Before
	public void setUp() {
		org.apache.coyote.Request coyoteRequest = new org.apache.coyote.Request();
		coyoteRequest.serverName().setString("localhost");
		coyoteRequest.setServerPort(8080);
		request = new Request();
		request.setCoyoteRequest(coyoteRequest);
		addHeader("Host", "localhost:8080");
		valve = new ZooHostValve();
		valve.setNext(new ValveBase() {
			@Override
			public void invoke(Request request, Response response) {
				seen = request;
			}
		});
	}

	/**
	 * Appends a new header entry rather than replacing any existing one.
	 */
	private void addHeader(String name, String value) {
		request.getCoyoteRequest().getMimeHeaders().addValue(name).setString(value);
	}

	@Test
	public void forwardedHeadersRewriteServerNamePortAndHost() throws Exception {
		// The expected name and Host drop the ":8443" suffix; the port comes from the separate
		// port header.
		addHeader("X-Zoo-Forwarded-Host", "www.example.org:8443");
		addHeader("X-Zoo-Forwarded-Port", "8443");
		addHeader("X-Zoo-Appl-Physical-Path", "/srv/www");
		valve.invoke(request, null);
		assertSame(request, seen);
		assertEquals("www.example.org", seen.getServerName());
		assertEquals(8443, seen.getServerPort());
		assertEquals("www.example.org", seen.getHeader("Host"));
	}

	@Test
	public void withoutForwardedHeadersRequestPassesUnchanged() throws Exception {
		// Forwarded host and port are sent without a physical-path header, and the original values
		// are expected.
		addHeader("X-Zoo-Forwarded-Host", "www.example.org");
		addHeader("X-Zoo-Forwarded-Port", "8443");
		valve.invoke(request, null);
		assertSame(request, seen);
		assertEquals("localhost", seen.getServerName());
		assertEquals(8080, seen.getServerPort());
		assertEquals("localhost:8080", seen.getHeader("Host"));
	}

}
