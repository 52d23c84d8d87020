/*
 * Holds a string-to-string map in insertion order so that it can be marshalled as one stringMap
 * XML document. StringMapAdapter uses it to stand in for plain map properties.
 */
package com.selmevia.inscribe.domain.jaxb;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An ordered string to string map as one XML document: &lt;stringMap&gt;&lt;fieldMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;...
 */
@XmlRootElement(name = "stringMap")
public class StringMap {

	private LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();

	public StringMap() {
	}

	/**
	 * Copies the given map into a LinkedHashMap, which keeps the source's iteration order. A null
	 * map leaves the empty default in place.
	 */
	public StringMap(Map<String, String> fieldMap) {
		if (fieldMap != null) {
			this.fieldMap = new LinkedHashMap<String, String>(fieldMap);
		}
	}

	@XmlElement(name = "fieldMap")
	public Map<String, String> getFieldMap() {
		// Returns the internal map itself, so changes made through the returned map change this
		// object.
		return fieldMap;
	}

	public void setFieldMap(Map<String, String> fieldMap) {
		// Copies the given map instead of keeping it, so later changes to the argument are not
		// seen here.
		this.fieldMap = new LinkedHashMap<String, String>(fieldMap);
	}
}
