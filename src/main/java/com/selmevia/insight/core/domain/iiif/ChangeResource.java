package com.selmevia.insight.core.domain.iiif;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A resource a change stream refers to (seeAlso): its id, format and what it conforms to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeResource {

	protected String id = null;
	protected String format = null;
	/**
	 * All three are raw text and null when the JSON lacks them; nothing checks format or
	 * conformsTo.
	 */
	protected String conformsTo = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getConformsTo() {
		return conformsTo;
	}

	public void setConformsTo(String conformsTo) {
		this.conformsTo = conformsTo;
	}
}
