/*
 * Jackson binding for one page of a change stream, with unknown properties ignored. Each page
 * holds its activities and a link to the page before it.
 */
package com.selmevia.insight.core.domain.iiif;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * A page (OrderedCollectionPage) of a IIIF change discovery stream, with the page before it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePage {

	protected String id = null;
	/**
	 * Null, not an empty list, when the JSON has no orderedItems, so callers must check for null
	 * before iterating.
	 */
	protected List<ChangeItem> orderedItems = null;
	/**
	 * Null when the JSON has no prev property.
	 */
	protected ChangeObject prev = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ChangeItem> getOrderedItems() {
		return orderedItems;
	}

	public void setOrderedItems(List<ChangeItem> orderedItems) {
		this.orderedItems = orderedItems;
	}

	public ChangeObject getPrev() {
		return prev;
	}

	public void setPrev(ChangeObject prev) {
		this.prev = prev;
	}
}
