package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;

import java.util.List;

/**
 * Access to the media fields of the published collections.
 */
public interface MediaFieldDao {

	/**
	 * Stores the fields as the fields of the collection.
	 */
	public void saveMediaFields(List<MediaField> mediaFields, MediaCollection mc);

	/**
	 * Removes every field of the collection.
	 */
	public void deleteMediaFields(MediaCollection mc);
}
