/*
 * Keeps an in-memory cache of collections, keyed by the string form of each collection's id, and
 * hands out per-collection entity ids. The cache is filled from CollectionDao when the class
 * loads. Each create, update, SPS update and delete writes through the DAO first and then changes
 * the cache. Lookups check the cache and fall back to the DAO, caching what it returns.
 * generateNextEntityId locks a second cache of last-issued ids per collection and entity type,
 * seeds it from the store, and writes each new maximum back before returning it.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.CollectionDao;
import com.selmevia.inscribe.dao.CollectionEntityMaxIdDao;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;


public class CollectionService {

	/**
	 * Keys are String.valueOf of the collection id, so lookups must pass the id's toString form;
	 * getCollectionById does this by calling toString on the LunaCollectionId.
	 */
	private static Hashtable<String, Collection> collectionCache = new Hashtable<String, Collection>();

	/**
	 * Last issued id for each collection and entity type; it is read and written only inside
	 * generateNextEntityId, while holding the lock on this map.
	 */
	private static Map<LunaCollectionId, Map<String, Long>> collectionEntityMaxIdsCache = new Hashtable<LunaCollectionId, Map<String, Long>>();
	
	private static final Logger logger = Logger.getLogger(CollectionService.class);

	static {

		// get the collection dao
		CollectionDao collectionDao = CollectionDao.getInstance();

		// Stays null if the load throws, which leaves the cache empty; the error goes to standard
		// output rather than the logger, and later lookups fall back to the DAO.
		List<Collection> collectionList = null;

		// load all collections into the cache
		try {
			collectionList = collectionDao.getAllCollections();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error while loading  the collection info ");
			System.out.println(e.toString());
		}

		if (collectionList != null) {

			for (Collection coll : collectionList) {
				collectionCache.put(String.valueOf(coll.getId()), coll);

			}
		}

	}

	public static Collection getCollectionById(LunaCollectionId collectionId) {

		return getCollectionByLunaCollectionId(collectionId.toString());

	}

	/**
	 * Scans every cached collection and returns the first whose unique id matches; on a miss it
	 * asks the DAO and caches a non-null result, while a DAO error is logged and null is returned.
	 */
	public static Collection getCollectionByUniqueId(int uniqueCollId) {

		Collection collection = null;

		if (collectionCache != null) {
			for (Collection coll : collectionCache.values()) {
				if (coll.getId().getUniqueCollectionId() == uniqueCollId)
					return coll;
			}
		}

		if (collection == null) {

			CollectionDao collectionDao = CollectionDao.getInstance();

			try {
				collection = collectionDao.getCollectionById(uniqueCollId);

				if (collection != null)
					collectionCache
							.put(String.valueOf(collection.getId()), collection);

			} catch (Exception e) {

				logger.error("Error while getting the collection info for "
						+ uniqueCollId, e);

			}
		}

		return collection;

	}

	public static Collection getCollectionByLunaCollectionId(
			String lunaCollectionId) {

		Collection collection = null;

		collection = collectionCache.get(lunaCollectionId);

                // A cached entry whose SPS map is null counts as a miss, so it is reloaded from
                // the DAO and its cache entry replaced.
                if (collection == null || collection.getSpsMap() == null) {

			CollectionDao collectionDao = CollectionDao.getInstance();
			try {
				collection = collectionDao
						.getCollectionByLunaCollectionId(lunaCollectionId);

				if (collection != null)
					collectionCache
							.put(String.valueOf(collection.getId()), collection);
			} catch (Exception e) {

				logger.error("Error while getting the collection info for "
						+ lunaCollectionId, e);

			}

		}

		return collection;

	}

	/**
	 * Here and in the writers below, the cache changes only after the DAO call returns, so a
	 * failed write leaves the cache unchanged and the error is rethrown as a RuntimeException.
	 */
	public static void createNewCollection(Collection collection) {

		CollectionDao collectionDao = CollectionDao.getInstance();

		try {
			// Runs before the insert, so whatever it adds to the collection is stored and cached
			// along with it.
			SpsFixer.addCollectionBookSps(collection);
			
			collectionDao.createNewCollection(collection);
			collectionCache.put(String.valueOf(collection.getId()), collection);

		} catch (Exception e) {

			logger.error("Error while creating collection, id: "
					+ collection.getId());
			e.printStackTrace();
			throw new RuntimeException(e);

		}

	}

	public static void updateCollection(Collection collection) {

		CollectionDao collectionDao = CollectionDao.getInstance();

		try {
			collectionDao.updateCollection(collection);
			collectionCache.put(String.valueOf(collection.getId()), collection);

		} catch (Exception e) {

			logger.error("Error while updating collection, id: "
					+ collection.getId());
			e.printStackTrace();
			throw new RuntimeException(e);

		}

	}

	public static void updateSps(Collection collection) {

		CollectionDao collectionDao = CollectionDao.getInstance();

		try {
			collectionDao.updateSps(collection);
			collectionCache.put(String.valueOf(collection.getId()), collection);

		} catch (Exception e) {

			logger.error("Error while updating collection, id: "
					+ collection.getId());
			e.printStackTrace();
			throw new RuntimeException(e);

		}

	}

	public static void deleteCollection(Collection collection) {

		CollectionDao collectionDao = CollectionDao.getInstance();
		CollectionEntityMaxIdDao collEntityMaxIdDao = CollectionEntityMaxIdDao
				.getInstance();

		try {
			// The max-id row goes first; if either delete throws, the cache entry stays and the
			// error is passed on.
			collEntityMaxIdDao.deleteEntityMaxId(collection.getId());
			
			collectionDao.deleteCollection(collection);

			collectionCache.remove(String.valueOf(collection.getId()));

		} catch (Exception e) {

			logger.error("Error while creating collection, id: "
					+ collection.getId());
			e.printStackTrace();
			throw new RuntimeException(e);

		}

	}

	/**
	 * Reads the stored maximum straight from the DAO and ignores the in-memory id cache.
	 */
	public static long getMaxEntityId(LunaCollectionId lunaCollectionId,
			String entityType) {

		CollectionEntityMaxIdDao collEntityMaxIdDao = CollectionEntityMaxIdDao
				.getInstance();

		return collEntityMaxIdDao.getEntityMaxId(lunaCollectionId, entityType);

	}

	public static boolean setMaxEntityId(LunaCollectionId lunaCollectionId,
			String entityType, long entityId) {

		CollectionEntityMaxIdDao collEntityMaxIdDao = CollectionEntityMaxIdDao
				.getInstance();

		return collEntityMaxIdDao.setEntityMaxId(lunaCollectionId, entityType,
				entityId);

	}

	/**
	 * Example: on the first call for a collection and type, nothing is cached, so the store is
	 * read; if it holds 41, the method stores 42, caches it and returns it. The next call takes 42
	 * from the cache and issues 43 without reading the store again. The lock on the static map
	 * gives concurrent callers in this JVM distinct ids.
	 */
	public static long generateNextEntityId(LunaCollectionId lunaCollectionId,
			String entityType) {

		Long entityIdFromCache = null;
		long entityId=0;

		synchronized (collectionEntityMaxIdsCache) {

			Map<String, Long> thisCollectionEntityMaxIds = collectionEntityMaxIdsCache.get(lunaCollectionId);

			if (thisCollectionEntityMaxIds != null) {
				entityIdFromCache = thisCollectionEntityMaxIds.get(entityType);
			} else {
				thisCollectionEntityMaxIds = new Hashtable<String, Long>();
				collectionEntityMaxIdsCache.put(lunaCollectionId,
						thisCollectionEntityMaxIds);
			}

			if (entityIdFromCache == null) {

				entityId = getMaxEntityId(lunaCollectionId, entityType);

			} else {
				entityId = entityIdFromCache;
			}

//			This needs to be done, First time when the entity max ids is inserted then there is no value that 
//			is get so the last entity is null so then it is set to 0
			if(entityId<1)
				entityId=0;
			
			entityId = entityId + 1;

			// The cache only advances when the store accepts the new max; otherwise no id is
			// returned, as the next call would hand out the same one again.
			if (setMaxEntityId(lunaCollectionId, entityType, entityId)) {
				thisCollectionEntityMaxIds.put(entityType, entityId);

			} else {
				throw new IllegalStateException("Could not store the max " + entityType + " id " + entityId + " for collection " + lunaCollectionId);
			}
		}

		return entityId;
	}

	/**
	 * Returns the live cache, not a copy, so any change the caller makes alters what the lookups
	 * above see.
	 */
	public static Hashtable<String, Collection> getAllCollections() {
		return collectionCache;
	}

}
