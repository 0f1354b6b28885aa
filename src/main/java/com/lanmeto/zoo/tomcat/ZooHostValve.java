/*
 * Tomcat valve that takes the host and port a site was reached on from custom forwarding headers.
 * It writes them into the request's server name, server port and Host header, then passes the
 * request down the pipeline. When those headers are incomplete it logs that and forwards the
 * request unchanged.
 */
package com.lanmeto.zoo.tomcat;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.http.MimeHeaders;

public class ZooHostValve extends ZooBaseValve {

	private static final Log log = LogFactory.getLog(ZooHostValve.class);

	private static final String info = "com.lanmeto.zoo.tomcat.ZooHostValve/1.0";

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public void invoke(Request request, Response response) throws IOException,
			ServletException {
		log.debug("******************** " + request.getRequestURI() + " | " + request.getContext());

		// Null unless the forwarded host, port and physical path headers are all present; a
		// non-numeric port header throws NumberFormatException here instead.
		ZooSiteDescriptor siteDescriptor = ZooSiteDescriptor.CreateZooSiteDescriptor(request);
		if (siteDescriptor != null) {
			org.apache.coyote.Request coyoteRequest = request.getCoyoteRequest();
			coyoteRequest.serverName().setString(siteDescriptor.getHost());
			coyoteRequest.setServerPort(siteDescriptor.getPort());
			MimeHeaders headers = coyoteRequest.getMimeHeaders();
			// The Host header is overwritten too, so later code reading it sees the same port-less
			// host as the server name.
			headers.setValue("host").setString(siteDescriptor.getHost());
			log.debug("Updated server name: "
					+ coyoteRequest.serverName().toString());
			log.debug("Updated server port: " + coyoteRequest.getServerPort());
			log.debug("Updated request headers: " + getRequestHeaders(request));
		} else {
			log.info("Headers for virtual site not found, exit");
		}
		
		// Reached on both branches, so requests without forwarding headers still go on to the next
		// valve.
		getNext().invoke(request, response);

	}

}
