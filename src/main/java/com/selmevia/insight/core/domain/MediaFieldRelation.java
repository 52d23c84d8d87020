/*
 * Pairs a source field, named by a string standard id and a field name, with a destination field,
 * named by an int standard id and a field name. All four are plain mutable properties that start
 * as null or zero.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A mapping of a collection field (the source) to a field of a metadata standard (the destination).
 */
public class MediaFieldRelation implements Serializable {

	protected String sourceStandardId = null;
	protected String sourceFieldName = null;
	/**
	 * Stays 0 until setDestStandardId is called; nothing here checks that the id names an existing
	 * standard.
	 */
	protected int destStandardId = 0;
	protected String destFieldName = null;

	public String getSourceStandardId() {
		return sourceStandardId;
	}

	public void setSourceStandardId(String sourceStandardId) {
		this.sourceStandardId = sourceStandardId;
	}

	public String getSourceFieldName() {
		return sourceFieldName;
	}

	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}

	public int getDestStandardId() {
		return destStandardId;
	}

	public void setDestStandardId(int destStandardId) {
		this.destStandardId = destStandardId;
	}

	public String getDestFieldName() {
		return destFieldName;
	}

	public void setDestFieldName(String destFieldName) {
		this.destFieldName = destFieldName;
	}

	private static final long serialVersionUID = 1L;
}
