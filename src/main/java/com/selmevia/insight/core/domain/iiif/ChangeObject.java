package com.selmevia.insight.core.domain.iiif;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The object of a change (a manifest, a page of changes ...) in a IIIF change discovery stream.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeObject {

	/**
	 * The object's URI as text; null when the JSON lacks it.
	 */
	protected String id = null;
	protected String type = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
