/*
 * Declares the operations for storing and deleting media collections and single or batched media,
 * rebuilding a merged search index from chosen collections, and holding a diacritics switch. Each
 * write reports its outcome as an ActionResponse.
 */
package com.selmevia.insight.importer;

import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;

import java.util.List;

public interface ImporterFacade {
	public ActionResponse saveMediaCollection(MediaCollection mc);

	public ActionResponse removeMediaCollection(MediaCollection mc);

	public ActionResponse saveMedia(Media media, boolean rearchive);

	/**
	 * Takes a caller-held index writer, such as one returned by getIndexWriter for the media's
	 * collection.
	 */
	public ActionResponse saveMedia(Media media, LunaMediaLuceneIndexWriter indexWriter, boolean rearchive);

	public LunaMediaLuceneIndexWriter getIndexWriter(MediaCollection mc);

	public ActionResponse saveMedia(List<Media> media, boolean ignoreInvalidMedia, boolean rearchive);

	public ActionResponse saveMedia(List<Media> media, boolean rearchive);

	public ActionResponse removeMedia(Media media);

	public ActionResponse generateSearchIndex(List<MediaCollection> mediaCollectionsToMerge);

	public ActionResponse generateSearchIndexByCollectionId(List<String> MediaCollectionIds);

	public MediaCollection getMediaCollection(String id);

	public boolean getDiacritics();

	public void setDiacritics(boolean diacritics);
}
