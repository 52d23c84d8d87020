/*
 * Jackson binding for one activity of a change page: its type, the object it acts on and its end
 * time, with unknown properties ignored.
 */
package com.selmevia.insight.core.domain.iiif;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One activity (Create, Update, Delete ...) of a IIIF change discovery page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeItem {

	protected String type = null;
	protected ChangeObject object = null;
	/**
	 * Kept as the raw JSON string and not parsed here, so any comparison of times is left to the
	 * caller.
	 */
	protected String endTime = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ChangeObject getObject() {
		return object;
	}

	public void setObject(ChangeObject object) {
		this.object = object;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
