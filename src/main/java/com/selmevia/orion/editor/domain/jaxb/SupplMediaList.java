/*
 * A JAXB root pairing a parent name with the MediaBatchElement items that belong to it; parentName
 * maps by its default property name, the items as repeated mediaBatchElement elements.
 */
package com.selmevia.orion.editor.domain.jaxb;

import com.selmevia.inscribe.domain.MediaBatchElement;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The supplemental batch elements of one media (named by its source file).
 */
@XmlRootElement(name = "supplMediaList")
public class SupplMediaList {

	private String parentName;
	/**
	 * Null until set; no list is created here, so callers of the getter must handle null.
	 */
	private List<MediaBatchElement> batchElements;

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	@XmlElement(name = "mediaBatchElement")
	public List<MediaBatchElement> getBatchElements() {
		return batchElements;
	}

	public void setBatchElements(List<MediaBatchElement> batchElements) {
		this.batchElements = batchElements;
	}
}
