package com.selmevia.orion.editor.domain;

import com.selmevia.orion.editor.lucene.Facet;

import java.util.List;

/**
 * One page of a media search: the total number of hits, the media of the page and the facets.
 */
public class InscribeMediaSearchResult {

	/**
	 * The number of hits of the whole search, not the size of this page's media list.
	 */
	private final int totalResults;
	private final List<InscribeMedia> mediaList;
	/**
	 * Null until set; the only part that can change after construction.
	 */
	private List<Facet> facetList;

	public InscribeMediaSearchResult(int totalResults, List<InscribeMedia> mediaList) {
		this.totalResults = totalResults;
		this.mediaList = mediaList;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public List<InscribeMedia> getMediaList() {
		return mediaList;
	}

	public List<Facet> getFacetList() {
		return facetList;
	}

	public void setFacetList(List<Facet> facetList) {
		this.facetList = facetList;
	}
}
