package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedMediaCollection;

import java.util.List;

/**
 * Access to the published collections.
 */
public interface MediaCollectionDao {

	public MediaCollection getMediaCollection(String id);

	public List<MediaCollection> getAllMediaCollections();

	/**
	 * Only the collections marked public.
	 */
	public List<MediaCollection> getPublicMediaCollections();

	/**
	 * The shared collection harvested from the uri, null when there is none.
	 */
	public SharedMediaCollection getSharedCollection(String uri);

	/**
	 * Stores the collection.
	 */
	public void saveMediaCollection(MediaCollection mc);

	/**
	 * Removes the collection.
	 */
	public void deleteMediaCollection(MediaCollection mc);
}
