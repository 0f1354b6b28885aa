/*
 * Shared base for the valves here: it renders the underlying coyote request's MIME headers as a
 * single string, which subclasses use in debug logs.
 */
package com.lanmeto.zoo.tomcat;

import org.apache.catalina.connector.Request;
import org.apache.catalina.valves.ValveBase;
import org.apache.tomcat.util.http.MimeHeaders;

public abstract class ZooBaseValve extends ValveBase {

	protected String getRequestHeaders(Request request) {
		org.apache.coyote.Request coyoteRequest = request.getCoyoteRequest();
		MimeHeaders headers = coyoteRequest.getMimeHeaders();
		return headers.toString();
	}

}
