package com.selmevia.insight.core.domain;

import java.sql.Timestamp;

/**
 * The properties of a shared (harvested) collection: the URI it is harvested from and the times of
 * the last completed crawl and of the last activity processed.
 */
public class SharedExtendedCollectionProperties extends ExtendedCollectionProperties {

	protected String uri = null;
	/**
	 * Both times stay null until set. As java.sql.Timestamp they keep nanoseconds, so equals
	 * against a plain java.util.Date is not symmetric.
	 */
	protected Timestamp lastCrawl = null;
	protected Timestamp lastProcessed = null;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Timestamp getLastCrawl() {
		return lastCrawl;
	}

	public void setLastCrawl(Timestamp lastCrawl) {
		this.lastCrawl = lastCrawl;
	}

	public Timestamp getLastProcessed() {
		return lastProcessed;
	}

	public void setLastProcessed(Timestamp lastProcessed) {
		this.lastProcessed = lastProcessed;
	}

	private static final long serialVersionUID = 1L;
}
