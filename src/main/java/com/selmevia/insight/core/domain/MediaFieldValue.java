package com.selmevia.insight.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of a field on a media; a field emitted several times keeps each value in the value list.
 */
public class MediaFieldValue implements Serializable {

	protected MediaField field = null;
	protected Object value = null;
	/**
	 * Starts empty rather than null, so addToValueList works on a new instance.
	 */
	protected List<Object> valueList = new ArrayList<Object>();

	public MediaField getField() {
		return field;
	}

	public void setField(MediaField field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public List<Object> getValueList() {
		return valueList;
	}

	public void setValueList(List<Object> valueList) {
		this.valueList = valueList;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Only Strings enter here, though setValueList accepts any objects.
	 */
	public void addToValueList(String v) {
		valueList.add(v);
	}

	/**
	 * The value as text.
	 */
	@Override
	public String toString() {
		// Ignores valueList; a null value gives an empty string.
		return value == null ? "" : String.valueOf(value);
	}
}
