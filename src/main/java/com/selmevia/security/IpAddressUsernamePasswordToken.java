package com.selmevia.security;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * A user name and password login that also carries the IP address the request came from.
 */
public class IpAddressUsernamePasswordToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	protected String ipAddress = null;

	public IpAddressUsernamePasswordToken(String username, String password) {
		super(username, password);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		// Also set as Shiro's host, so code reading getHost sees the same address.
		setHost(ipAddress);
	}
}
