/*
 * Wraps a raw key so that getString and toString both return it unchanged.
 */
package com.talrabex.insight.server;

public class KeyString extends ResourceBundleString {

	protected String key;

	public KeyString(String key) {
		this.key = key;
	}

	public String getString() {
		return key;
	}

	public String toString() {
		return key;
	}

}
