/*
 * Carries a record for JAXB output. The constructors flatten field values of any type into a map
 * of strings, keeping the given key order through a LinkedHashMap. One constructor ties the record
 * to a media; the other marks an authority record and leaves the media null.
 */
package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A record with (one of) its media as the uploader sees it: the record id, the collection, the
 * media and the record's field values by field name.
 */
@XmlRootElement(name = "inscribeMediaRecord")
public class InscribeMediaRecord {

	private String recordId;
	private LunaCollectionId lunaCollectionId;
	private Media media;
	/**
	 * Starts as an empty insertion-ordered map, so a record built without field values still has
	 * an empty map and setFieldValues can append to it.
	 */
	private Map<String, String> fieldValueMap = new LinkedHashMap<String, String>();
	private boolean isAuthority = false;

	public InscribeMediaRecord() {
	}

	public InscribeMediaRecord(String recordId, LunaCollectionId lunaCollectionId, Media media,
			LinkedHashMap<String, Object> fieldValues) {
		this.recordId = recordId;
		this.lunaCollectionId = lunaCollectionId;
		this.media = media;
		setFieldValues(fieldValues);
	}

	/**
	 * An independent entity (authority) record with its field values.
	 */
	public InscribeMediaRecord(String recordId, LunaCollectionId lunaCollectionId, LinkedHashMap<String, Object> fieldValues,
			boolean isAuthority) {
		this.recordId = recordId;
		this.lunaCollectionId = lunaCollectionId;
		this.isAuthority = isAuthority;
		setFieldValues(fieldValues);
	}

	/**
	 * Multi-valued fields are joined with "; ".
	 */
	private void setFieldValues(Map<String, Object> fieldValues) {
		// A null map leaves the field map empty.
		if (fieldValues == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
			Object value = entry.getValue();
			// Collection values are joined in iteration order, e.g. ["oak", "ash"] becomes "oak;
			// ash". An empty collection gives "", and a null element inside appends "null" through
			// StringBuilder.append.
			if (value instanceof java.util.Collection) {
				StringBuilder sb = new StringBuilder();
				for (Object v : (java.util.Collection<?>) value) {
					if (sb.length() > 0)
						sb.append("; ");
					sb.append(v);
				}
				fieldValueMap.put(entry.getKey(), sb.toString());
			} else if (value != null) {
				fieldValueMap.put(entry.getKey(), value.toString());
			}
		}
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public LunaCollectionId getLunaCollectionId() {
		return lunaCollectionId;
	}

	public void setLunaCollectionId(LunaCollectionId lunaCollectionId) {
		this.lunaCollectionId = lunaCollectionId;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	/**
	 * setFieldValueMap replaces the whole map, including the one filled by the constructors.
	 */
	@XmlElement(name = "fieldValueMap")
	public Map<String, String> getFieldValueMap() {
		return fieldValueMap;
	}

	public void setFieldValueMap(Map<String, String> fieldValueMap) {
		this.fieldValueMap = fieldValueMap;
	}

	public boolean isAuthority() {
		return isAuthority;
	}

	public void setAuthority(boolean isAuthority) {
		this.isAuthority = isAuthority;
	}
}
