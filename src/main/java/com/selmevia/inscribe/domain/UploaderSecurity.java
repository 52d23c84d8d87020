package com.selmevia.inscribe.domain;

/**
 * What the uploader security service keeps for an issued private key: the user it was issued to,
 * when, and to which IP address.
 */
public class UploaderSecurity {

	private String username;
	private long createdTimeStamp;
	private String requestersIPAddress;

	/**
	 * These are the only assignments and there are no setters, so an entry stays as it was
	 * created.
	 */
	public UploaderSecurity(String username, long createdTimeStamp, String requestersIPAddress) {
		this.username = username;
		this.createdTimeStamp = createdTimeStamp;
		this.requestersIPAddress = requestersIPAddress;
	}

	public String getUsername() {
		return username;
	}

	public long getCreatedTimeStamp() {
		return createdTimeStamp;
	}

	public String getRequestersIPAddress() {
		return requestersIPAddress;
	}
}
