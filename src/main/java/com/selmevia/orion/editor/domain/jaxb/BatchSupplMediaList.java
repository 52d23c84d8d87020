/*
 * A JAXB root holding one SupplMediaList per media; each list marshals as a repeated
 * supplMediaList element, and JAXB fills it through the getter and setter pair.
 */
package com.selmevia.orion.editor.domain.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The supplemental files of the media of a batch, per media.
 */
@XmlRootElement(name = "batchSupplMediaList")
public class BatchSupplMediaList {

	private List<SupplMediaList> mediaSupplItems;

	public BatchSupplMediaList() {
		mediaSupplItems = new ArrayList<SupplMediaList>();
	}

	/**
	 * Only presizes the list's capacity; the list still starts empty.
	 */
	public BatchSupplMediaList(int size) {
		mediaSupplItems = new ArrayList<SupplMediaList>(size);
	}

	@XmlElement(name = "supplMediaList")
	public List<SupplMediaList> getMediaSupplItems() {
		return mediaSupplItems;
	}

	public void setMediaSupplItems(List<SupplMediaList> mediaSupplItems) {
		this.mediaSupplItems = mediaSupplItems;
	}
}
