package com.selmevia.orion.editor.media;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.MediaService;

import java.util.Hashtable;
import java.util.Map;

/**
 * One door to the collections and media the editor works with (the inscribe services).
 */
public class MediaServiceFacade {

	/**
	 * Made once when the class loads; every caller shares it and its one MediaService.
	 */
	private static final MediaServiceFacade instance = new MediaServiceFacade();

	private final MediaService mediaService = new MediaService();

	public static MediaServiceFacade getInstance() {
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to get one.
	 */
	private MediaServiceFacade() {
	}

	/**
	 * Every collection, keyed by its id string.
	 */
	public Hashtable<String, Collection> getAllMediaCollections() {
		return CollectionService.getAllCollections();
	}

	/**
	 * The SPS entries of the collection by SPS key; null for an unknown collection.
	 */
	public Map<String, Sps> getSpsByCollection(LunaCollectionId lunaCollectionId) {
		Collection collection = CollectionService.getCollectionById(lunaCollectionId);
		return collection == null ? null : collection.getSpsMap();
	}

	/**
	 * The media with its resolutions, each with the address it is served from.
	 */
	public Media getMediaById(LunaCollectionId lunaCollectionId, long mediaId) throws Exception {
		return mediaService.getMediaById(lunaCollectionId, mediaId);
	}

	public void deleteMediaResolution(long mediaId, ImageResFile resFile, LunaCollectionId lunaCollectionId)
			throws Exception {
		// Static on MediaService, so the shared instance plays no part.
		MediaService.deleteMediaResolution(mediaId, resFile, lunaCollectionId);
	}
}
