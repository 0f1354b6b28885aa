/*
 * Describes a virtual site using custom forwarding headers read from a Tomcat request. The static
 * factory is the only way to build one. It strips any port from the host, parses the port, and
 * defaults the protocol and path. The getters then derive a context name, a WAR-or-directory
 * location and a recreate flag from those values.
 */
package com.lanmeto.zoo.tomcat;

import java.io.File;

import org.apache.catalina.connector.Request;

class ZooSiteDescriptor {

	private static final String DEFAULT_PROTOCOL = "http";

	private String name;
	
	private String path;

	private String physicalPath;

	private String host;

	private int port;

	private String protocol;

	private String warFile;

	private String contextSync;

	public static ZooSiteDescriptor CreateZooSiteDescriptor(Request request) {
		String originHost = request.getHeader("X-Zoo-Forwarded-Host");
		String originPort = request.getHeader("X-Zoo-Forwarded-Port");
		String originPhysicalPath = request
				.getHeader("X-Zoo-Appl-Physical-Path");
		String originPath = request.getHeader("X-Zoo-Appl-Virtual-Path");
		String originProtocol = request.getHeader("X-Zoo-Forwarded-Protocol");
		String warFile = request.getHeader("X-Zoo-War-File");
		String contextSync = request.getHeader("X-Zoo-Context-Sync");

		if (originProtocol == null || originProtocol.isEmpty()) {
			originProtocol = DEFAULT_PROTOCOL;
		}
		// Null becomes empty, so path never blocks the presence check below, and an empty string
		// stands for the root path.
		if (originPath == null || originPath.isEmpty()) {
			originPath = "";
		}

		if (originHost != null && originPort != null && originPath != null && originPhysicalPath != null) {
			
			// strip the port part from the forwarded host
			if (originHost.indexOf(':') > 0) {
				originHost = originHost.substring(0, originHost.indexOf(':'));
			}

			ZooSiteDescriptor zooSite = new ZooSiteDescriptor();
			zooSite.host = originHost;
			zooSite.port = Integer.parseInt(originPort);
			zooSite.path = originPath;
			zooSite.physicalPath = originPhysicalPath;
			// The name keeps the request's own Host header as sent, which may still include a
			// port.
			zooSite.name = request.getHeader("Host");
			zooSite.protocol = originProtocol;
			zooSite.warFile = warFile;
			zooSite.contextSync = contextSync;

			return zooSite;
		} else {
			return null;
		}
	}

	private ZooSiteDescriptor() {
	}

	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getPhysicalPath() {
		return physicalPath;
	}

	public String getContextName() {
		// Relies on path being non-null, which the factory guarantees; an empty path yields a
		// fixed context name instead.
		return path.isEmpty() ? "ROOT1" : path;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}
	
	public String getProtocol() {
		return protocol;
	}
		
	/**
	 * With warFile "app.war" and physicalPath "/srv/site", this yields "/srv/site/app.war" joined
	 * with the platform separator; without a warFile it yields the directory itself.
	 */
	public String getWarOrPhysicalPath() {
		if (warFile != null && !warFile.isEmpty()) {
			return new File(physicalPath, warFile).toString();
		} else {
			return getPhysicalPath();
		}
	}
	
	public boolean needRecreate() {
		// True only for the header value "on" in any letter case; an absent header or any other
		// value means false.
		return contextSync != null && contextSync.equalsIgnoreCase("on");
	}

}
