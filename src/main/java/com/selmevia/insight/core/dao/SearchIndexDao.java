package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.util.List;

/**
 * Writes the media of the published collections into their search indexes.
 */
public interface SearchIndexDao {

	/**
	 * A writer of the index of the collection.
	 */
	public LunaMediaLuceneIndexWriter constrcutWriter(MediaCollection mc);

	/**
	 * Indexes the media with the writer; returns the record made of it.
	 */
	public PublisherMedia addToSearch(boolean diacritics, Media media, LunaMediaLuceneIndexWriter indexWriter,
			boolean rearchive, boolean includeImg128275Url);

	/**
	 * Takes the one media out of search.
	 */
	public void removeFromSearch(boolean diacritics, Media media);

	/**
	 * Takes every media of the collection out of search.
	 */
	public void removeFromSearch(MediaCollection mc);

	/**
	 * Merges the indexes of the collections into one index at the path.
	 */
	public void generateMediaSearchIndex(boolean diacritics, List<MediaCollection> mediaCollections, String path);
}
