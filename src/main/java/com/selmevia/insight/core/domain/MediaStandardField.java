/*
 * Names one field of a metadata standard by the standard's int id and the field's name, both
 * mutable and starting at zero and null.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A field of a metadata standard.
 */
public class MediaStandardField implements Serializable {

	protected int standardId = 0;
	protected String standardFieldName = null;

	public int getStandardId() {
		return standardId;
	}

	public void setStandardId(int standardId) {
		this.standardId = standardId;
	}

	public String getStandardFieldName() {
		return standardFieldName;
	}

	public void setStandardFieldName(String standardFieldName) {
		this.standardFieldName = standardFieldName;
	}

	private static final long serialVersionUID = 1L;
}
