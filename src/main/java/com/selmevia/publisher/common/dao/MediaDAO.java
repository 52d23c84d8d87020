/*
 * Adds, on top of the GenericDAO operations on Long keys, list forms of save and delete and
 * lookups, counts and deletes by collection id or by uri.
 */
package com.selmevia.publisher.common.dao;

import com.selmevia.publisher.common.domain.PublisherMedia;

import java.util.List;

/**
 * Access to the indexed media records.
 */
public interface MediaDAO extends GenericDAO<PublisherMedia, Long> {

	public List<PublisherMedia> save(List<PublisherMedia> entities);

	public void delete(List<PublisherMedia> entities);

	public List<PublisherMedia> findByCollectionId(String lunaCollectionId);

	/**
	 * maxResults caps how many records come back.
	 */
	public List<PublisherMedia> findByUriList(List<String> uriList, int maxResults);

	public long getCountByCollectionId(String lunaCollectionId);

	public void deleteByCollectionId(String lunaCollectionId);

	public void deleteByUriList(List<String> uriList);
}
