package com.selmevia.publisher.dao;

import com.selmevia.publisher.common.dao.GenericDAO;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.util.List;
import java.util.Map;

/**
 * Persistence operations for ancillary index entries. Throughout, an entry counts as unindexed
 * while its status is below 10.
 */
public interface AncillaryIndexDAO extends GenericDAO<AncillaryIndex, Long> {

	/**
	 * Matches on all five ids at once; more than one matching row makes uniqueResult fail rather
	 * than pick one, and no match returns null.
	 */
	public AncillaryIndex findEntryByMedia(String institutionId, long collectionId, long uniqueCollectionId, long mediaId, long entityId);

	/**
	 * Finds all ancillary index entries that have not yet been fully indexed,
	 * i.e. the status < 10 and are within the specified collection of the
	 * specified institution.
	 * 
	 * @param institutionId
	 * @param collectionId
	 * @param uniqueCollectionId
	 * @return
	 */
	public List<AncillaryIndex> findUnindexedEntries(String institutionId, long collectionId, long uniqueCollectionId);
	
	/**
	 * Finds all ancillary index entries that have not yet been fully indexed, i.e. the
	 * status < 10 and are within the specified collection of the specified VC of the specified institution.
	 * 
	 * @param institutionId
	 * @param collectionId
	 * @param vcId
	 * @return
	 */
	public List<AncillaryIndex> findUnindexedEntries(String institutionId, long collectionId, String vcId);
	
    /**
     * This method retrieves the number of unindexed entries per collection (status < 10) 
     * and returns it in a map. The map key is of the form <institutionId>~<collectionId>~<vcId>, i.e. a concat
     * of the institution ID, the collection ID and the VC ID, with a '~' separator. The
     * map value is a Long of the number of unindexed entries for the specific key value.
     * 
     * @return
     */
	public Map<String, Long> unindexedCountMap ();
    
    /**
     * Retrieves the number of unindexed media items for the specified institution, collection and vc.
     * 
     * @param institutionId
     * @param collectionId
     * @param vcId
     * @return
     */
	public long numberOfUnindexedEntries (String institutionId, long collectionId, String vcId);

	/**
	 * The number of unarchived entries (status < 5) per collection, keyed as in unindexedCountMap.
	 */
	public Map<String, Long> unarchivedCountMap ();

	/**
	 * Retrieves the number of indexed media items (status >= 10) for the specified institution,
	 * collection and vc.
	 */
	public long numberOfIndexedEntries (String institutionId, long collectionId, String vcId);
	
}
