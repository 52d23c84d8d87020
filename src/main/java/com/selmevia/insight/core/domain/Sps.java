/*
 * Holds the five properties of one sps as plain mutable values. They are set one at a time or all
 * together through the five-argument constructor, and start at zero or null.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * An sps (a standard derivative) of a collection: its size, media type, format, url and number.
 */
public class Sps implements Serializable {

	protected int spsSize = 0;
	protected int spsMediaType = 0;
	protected String spsFormat = null;
	protected String spsUrl = null;
	protected int spsNumber = 0;

	public int getSpsSize() {
		return spsSize;
	}

	public void setSpsSize(int spsSize) {
		this.spsSize = spsSize;
	}

	public int getSpsMediaType() {
		return spsMediaType;
	}

	public void setSpsMediaType(int spsMediaType) {
		this.spsMediaType = spsMediaType;
	}

	public String getSpsFormat() {
		return spsFormat;
	}

	public void setSpsFormat(String spsFormat) {
		this.spsFormat = spsFormat;
	}

	public String getSpsUrl() {
		return spsUrl;
	}

	public void setSpsUrl(String spsUrl) {
		this.spsUrl = spsUrl;
	}

	public int getSpsNumber() {
		return spsNumber;
	}

	public void setSpsNumber(int spsNumber) {
		this.spsNumber = spsNumber;
	}

	private static final long serialVersionUID = 1L;

	public Sps() {
	}

	/**
	 * The three int arguments are size, media type and number, in that order; swapping them still
	 * compiles, so callers must keep the order.
	 */
	public Sps(int spsSize, int spsMediaType, String spsFormat, String spsUrl, int spsNumber) {
		this.spsSize = spsSize;
		this.spsMediaType = spsMediaType;
		this.spsFormat = spsFormat;
		this.spsUrl = spsUrl;
		this.spsNumber = spsNumber;
	}
}
