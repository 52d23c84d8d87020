/*
 * A JAXB adapter that lets a Map of strings be written through StringMap and read back as a map.
 */
package com.selmevia.inscribe.domain.jaxb;

import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a string map property as a StringMap.
 */
public class StringMapAdapter extends XmlAdapter<StringMap, Map<String, String>> {

	@Override
	public Map<String, String> unmarshal(StringMap v) {
		// Returns the StringMap's own internal map rather than a copy of it.
		return v == null ? null : v.getFieldMap();
	}

	@Override
	public StringMap marshal(Map<String, String> v) {
		// Wraps the map in a new StringMap, which takes a copy in insertion order.
		return v == null ? null : new StringMap(v);
	}
}
