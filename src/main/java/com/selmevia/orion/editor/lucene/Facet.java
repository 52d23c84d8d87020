package com.selmevia.orion.editor.lucene;

/**
 * One value of a facet field with the number of hits that have it.
 */
public class Facet {

	private final String value;
	private final int count;
	/**
	 * The facet field the value belongs to, so values of several facets can share one list.
	 */
	private final String field;

	public Facet(String value, int count, String field) {
		this.value = value;
		this.count = count;
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}

	public String getField() {
		return field;
	}
}
