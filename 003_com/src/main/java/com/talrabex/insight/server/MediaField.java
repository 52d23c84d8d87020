/*
 * Serializable pair of a field name and a field value, both set by the constructor and read back
 * through getName and getValue.
 */
package com.talrabex.insight.server;

import java.io.Serializable;

public class MediaField implements Serializable
{
	static final long serialVersionUID = -8408602338337759488L;

	protected String fieldName;
	protected String fieldValue;

	public MediaField(String name, String value) {
		fieldName = name;
		fieldValue = value;
	}

	public String getName() {
		return fieldName;
	}
	
	public String getValue() {
		return fieldValue;
	}
}
