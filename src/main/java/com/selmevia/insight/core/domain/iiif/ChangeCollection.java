/*
 * Jackson binding for the top-level object of a change stream. Unknown JSON properties are
 * ignored, so only id, totalItems, last and seeAlso are read.
 */
package com.selmevia.insight.core.domain.iiif;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * A IIIF change discovery stream (OrderedCollection): its last page and what it refers to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeCollection {

	protected String id = null;
	/**
	 * Left at 0 when the JSON has no totalItems.
	 */
	protected int totalItems = 0;
	/**
	 * Reference to the last page; ChangePage has a prev link and no next link, so the other pages
	 * are reached from this one going backwards.
	 */
	protected ChangeObject last = null;
	protected List<ChangeResource> seeAlso = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public ChangeObject getLast() {
		return last;
	}

	public void setLast(ChangeObject last) {
		this.last = last;
	}

	public List<ChangeResource> getSeeAlso() {
		return seeAlso;
	}

	public void setSeeAlso(List<ChangeResource> seeAlso) {
		this.seeAlso = seeAlso;
	}
}
