/*
 * Names one metadata standard by an int id and a name, both mutable and starting at zero and null.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A metadata standard (e.g. DUBLIN CORE).
 */
public class MediaFieldStandard implements Serializable {

	protected int standardId = 0;
	protected String standardName = null;

	public int getStandardId() {
		return standardId;
	}

	public void setStandardId(int standardId) {
		this.standardId = standardId;
	}

	public String getStandardName() {
		return standardName;
	}

	public void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	private static final long serialVersionUID = 1L;
}
