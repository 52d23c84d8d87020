package com.selmevia.publisher.common.http;

import com.selmevia.insight.core.http.LunaHttpClient;

/**
 * Makes the http clients the publisher sends with, each with the configured timeouts.
 */
public class HttpClientFactory {

	protected int soTimeout = 300000;
	protected int connectionTimeout = 30000;

	/**
	 * Each call builds a new client with the timeouts set at that moment; later setter calls leave
	 * existing clients unchanged.
	 */
	public Object newInstance() {
		return new LunaHttpClient(soTimeout, connectionTimeout);
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
