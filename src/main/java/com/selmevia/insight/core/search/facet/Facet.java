package com.selmevia.insight.core.search.facet;

import com.selmevia.insight.core.domain.MediaField;
import java.io.Serializable;

/**
 * A value of a facet (a W4 type) chosen to narrow a search.
 */
public class Facet implements Serializable {

	/**
	 * Both fields stay null until their setters are called; as the class is Serializable, any
	 * field added must be serializable too.
	 */
	protected MediaField.W4Type type = null;
	protected String value = null;

	public MediaField.W4Type getType() {
		return type;
	}

	public void setType(MediaField.W4Type type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private static final long serialVersionUID = 1L;
}
