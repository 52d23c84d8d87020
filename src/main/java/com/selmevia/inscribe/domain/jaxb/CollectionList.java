/*
 * Wraps a list of Collection so that a whole list can be marshalled as one collectionList XML
 * document, with each item written as a collection element.
 */
package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.Collection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of Collection as one XML document.
 */
@XmlRootElement(name = "collectionList")
public class CollectionList {

	/**
	 * Empty by default, so a document with no items unmarshals to an empty list rather than null.
	 */
	private List<Collection> collections = new ArrayList<Collection>();

	public CollectionList() {
	}

	public CollectionList(List<Collection> collections) {
		// Keeps the caller's list itself, so later changes made through either reference are seen
		// by both.
		this.collections = collections;
	}

	@XmlElement(name = "collection")
	public List<Collection> getCollections() {
		return collections;
	}

	public void setCollections(List<Collection> collections) {
		this.collections = collections;
	}
}
