/*
 * Wraps a list of MediaBatch so that several batches can be written or read as one mediaBatchList
 * XML document.
 */
package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.MediaBatch;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of MediaBatch as one XML document.
 */
@XmlRootElement(name = "mediaBatchList")
public class MediaBatchList {

	private List<MediaBatch> mediaBatches = new ArrayList<MediaBatch>();

	public MediaBatchList() {
	}

	public MediaBatchList(List<MediaBatch> mediaBatches) {
		// Keeps the caller's list itself, so the caller's list is the one that gets marshalled.
		this.mediaBatches = mediaBatches;
	}

	/**
	 * Each batch appears as a mediaBatch element under the root.
	 */
	@XmlElement(name = "mediaBatch")
	public List<MediaBatch> getMediaBatches() {
		return mediaBatches;
	}

	public void setMediaBatches(List<MediaBatch> mediaBatches) {
		this.mediaBatches = mediaBatches;
	}
}
