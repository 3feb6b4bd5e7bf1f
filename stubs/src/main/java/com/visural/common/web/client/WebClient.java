/*
 * Stand-in for visural-common's WebClient, which no registry serves: the members that privonor's
 * UserAgentServiceImpl calls, handing on to UserAgentUtils to read the User-Agent header.
 */
package com.visural.common.web.client;

import javax.servlet.http.HttpServletRequest;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

public class WebClient {
	private final UserAgent agent;

	private WebClient(UserAgent agent) {
		this.agent = agent;
	}

	public static WebClient detect(HttpServletRequest request) {
		return new WebClient(UserAgent.parseUserAgentString(request.getHeader("User-Agent")));
	}

	public OperatingSystem getPlatform() {
		return agent.getOperatingSystem();
	}

	public Browser getUserAgent() {
		return agent.getBrowser();
	}

	public Integer getMajorVersion() {
		Version version = agent.getBrowserVersion();
		return version == null ? null : Integer.valueOf(version.getMajorVersion());
	}

	public String getFullVersion() {
		Version version = agent.getBrowserVersion();
		return version == null ? null : version.getVersion();
	}
}
