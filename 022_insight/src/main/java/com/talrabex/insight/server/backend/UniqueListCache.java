package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * UniqueListCache manages the caches of unique list information for TrinityConnector
 * @see TrinityConnector
 *
 */

class UniqueListCache
{

	//////// Private Members ///////////////////////////

	private int debugLevel = 3;

	/**
	 * Entries are Object[3] of {Integer uniqueCollectionID, Integer fieldID, Integer count};
	 * lookups scan linearly and take the first match.
	 */
	private List fieldCountList;
	/**
	 * Entries are Object[3] of {Integer uniqueCollectionID, Integer fieldID, List of group
	 * entries}; each group entry is Object[3] of {Integer groupID, Integer count, Vector records
	 * or null}.
	 */
	private List fieldSearchList;


	///////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	///////////////////////////////////////////////////////////////////////

	protected UniqueListCache(int debugLevel){

		this.debugLevel = debugLevel;

		fieldCountList = new ArrayList();
		fieldSearchList = new ArrayList();

	}


	///////////////////////////////////////////////////////////////////////
	//
	// clearCache
	//
	///////////////////////////////////////////////////////////////////////

	protected void clearCache(){

		Debug.debugOut( "UniqueListCache: clearing the cache", debugLevel );

		// New lists replace the old ones rather than being cleared in place; a thread still
		// holding or locking an old list keeps working on that detached list.
		fieldSearchList = new ArrayList();
		fieldCountList = new ArrayList();
	}


	///////////////////////////////////////////////////////////////////////
	//
	// getFieldCount
	//
	///////////////////////////////////////////////////////////////////////

	/**
	 * overloaded method for internal use, will check only cache of field counts for given values
	 * @param uniqueCollectionID
	 * @param fieldID
	 * @return int - field count
	 */
	protected int getFieldCount(int uniqueCollectionID, int fieldID){

		// No lock is taken here, so callers should hold the fieldCountList monitor, as the caching
		// overload does.
		Iterator iterator = fieldCountList.iterator();

		Object [] entry;
		while(iterator.hasNext()){

			entry = (Object [])iterator.next();

			if (((Integer)entry[0]).intValue() == uniqueCollectionID &&
				((Integer)entry[1]).intValue() == fieldID){

				return ((Integer)entry[2]).intValue();
			}
		}

		// -1 means not cached, so a stored negative count can never be told apart from a miss.
		return -1;
	}


	///////////////////////////////////////////////////////////////////////
	//
	// getFieldCount
	//
	///////////////////////////////////////////////////////////////////////

/**
 * Get field count, will check cache first and go to connector if not present
 * @param trinityConnector
 * @param uniqueCollectionID
 * @param fieldID
 * @return current count
 */
	protected int getFieldCount(TrinityConnector trinityConnector,
								int uniqueCollectionID, int fieldID, String searchString){

		int count = -1;

		// Locking fieldCountList makes the lookup and add one step, so two threads cannot both add
		// an entry for the same key.
		synchronized (fieldCountList){

			// check if we have the value cached
			count = getFieldCount(uniqueCollectionID, fieldID);

			if (count < 0){

				Debug.debugOut( "UniqueListCache: in getFieldCount for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + ". Handling and caching", debugLevel );

				// need to get fresh data from connector

				count = trinityConnector.getUniqueListFieldCount(fieldID, searchString);

				Object[] entry =
						{new Integer(uniqueCollectionID),
						new Integer(fieldID),
						new Integer(count)};

				fieldCountList.add(entry);
			}
		}

		Debug.debugOut( "UniqueListCache: in getFieldCount for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + ", count: " +count, debugLevel );

		return count;
	}

	///////////////////////////////////////////////////////////////////////
	//
	// getSearchList
	//
	///////////////////////////////////////////////////////////////////////

/**
 * overloaded method for internal use, will check only cache for given values
 * @param uniqueCollectionID
 * @param fieldID
 * @param createIfNotFound
 * @return List representing the search List
 */
	private synchronized List getSearchList(int uniqueCollectionID, int fieldID, boolean createIfNotFound){

		Iterator iterator = fieldSearchList.iterator();

		Object [] entry;
		while(iterator.hasNext()){

			entry = (Object [])iterator.next();

			if (((Integer)entry[0]).intValue() == uniqueCollectionID &&
				((Integer)entry[1]).intValue() == fieldID){

				// found search list
				return (List)entry[2];
			}
		}

		if (!createIfNotFound){

			// if createIfNotFound is false, then we can return from here without erroring
			return null;
		}

		Object [] entryObject = new Object[3];

		// The per-field list is synchronized, but callers still lock it while iterating, because
		// iteration on a synchronized list is not itself atomic.
		List searchList = Collections.synchronizedList(new LinkedList());

			entryObject[0] = new Integer(uniqueCollectionID);
			entryObject[1] = new Integer(fieldID);
			entryObject[2] = searchList;

		fieldSearchList.add(entryObject);

		return searchList;

	}

	///////////////////////////////////////////////////////////////////////
	//
	// getCount
	//
	///////////////////////////////////////////////////////////////////////

	/**
	 * Overloaded method for internal use, will check only cache for given values or partial results
	 *
	 * @param uniqueCollectionID
	 * @param fieldID
	 * @param groupID
	 * @param relationship
	 * @param comparator
	 * @param ignoreCase
	 * @param wildCard
	 * @return int - unique list count
	 * @see UniqueListCache#getCount(TrinityConnector, int, int, String, int, int, int, String)
	 */
	protected int getCount(int uniqueCollectionID, int fieldID, int groupID, int relationship,
							String comparator, boolean ignoreCase, String wildCard){

		int count = -1;

		Debug.debugOut( "UniqueListCache: in getCount for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel );

		List searchList = getSearchList(uniqueCollectionID, fieldID, false);
		if (searchList == null){

			// nothing has been cached
			return count;
		}

		Object [] entry;
		Vector searchResultsVector = null;

		synchronized(searchList){

			Iterator iterator = searchList.iterator();

			// check if we have this group id cached
			while(iterator.hasNext()){

				entry = (Object [])iterator.next();

				// A group entry made by getCount has null records; in that case a comparator
				// search gives no count and -1 is returned.
				if (((Integer)entry[0]).intValue() == groupID){

					Debug.debugOut( "UniqueListCache: getCount found in cache", debugLevel );

					// With no comparator the stored full count is used directly; with one, the
					// count must be worked out from the cached records.
					if(!InsightUtilities.isNonEmpty(comparator))  {

						return ((Integer)entry[1]).intValue();

					} else {

						searchResultsVector = (Vector)entry[2];
						break;
					}
				}
			}
		}

		if(searchResultsVector != null){

			count = getPartialRecordsCount(searchResultsVector, relationship, comparator, ignoreCase, wildCard);

		}

		return count;

	}


	///////////////////////////////////////////////////////////////////////
	//
	// getCount
	//
	///////////////////////////////////////////////////////////////////////

/**
 * get count, will check in cache, go to connector if not present
 * @param trinityConnector
 * @param uniqueCollectionID
 * @param fieldID
 * @param searchString
 * @param searchType
 * @param groupID
 * @param requestType
 * @param comparator
 * @return current count
 */
	protected int getCount(TrinityConnector trinityConnector, int uniqueCollectionID,
							int fieldID, String searchString, int searchType, int groupID, int requestType,
							String comparator){

		int count = -1;

		Debug.debugOut( "UniqueListCache: in getCount for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel );

		// only handle full searches
		if(InsightUtilities.isNonEmpty(comparator))  {
			return count;
		}

		List searchList = getSearchList(uniqueCollectionID, fieldID, true);
		Object [] entry;

		synchronized (searchList){

			Iterator iterator = searchList.iterator();

			while (iterator.hasNext()){

				entry = (Object [])iterator.next();

				// check if we have this group id cached
				if (((Integer)entry[0]).intValue() == groupID){

					Debug.debugOut( "UniqueListCache: getCount found in cache, count: " +((Integer)entry[1]).intValue(), debugLevel );

					return ((Integer)entry[1]).intValue();
				}
			}

			// if we're here, we need to get fresh data from the db

			count = trinityConnector.getUniqueListCount(fieldID, searchString, searchType, groupID, requestType, comparator);

			// Records are null here; a later addRecords for the same group fills them in and
			// resets the count to the record count.
			searchList.add(new Object[] {new Integer(groupID), new Integer(count), null});

			Debug.debugOut( "UniqueListCache: getCount added to cache, count: " +count, debugLevel );
		}

		return count;
	}


	///////////////////////////////////////////////////////////////////////
	//
	// getPartialRecordsCount
	//
	///////////////////////////////////////////////////////////////////////

/**
 * @param searchResultsVector
 * @param relationship
 * @param comparator
 * @param ignoreCase
 * @param wildCard
 * @return a count of the records in a Vector that match the comparator string
 * @todo handle other relationships, etc
 */
	private int getPartialRecordsCount(Vector searchResultsVector, int relationship,
							String comparator, boolean ignoreCase, String wildCard){

		if(!InsightUtilities.isNonEmpty(comparator))  {
			return searchResultsVector.size();
		}

		// handle only the "starts with" relationship (3)
		if (relationship != 3){
			return -1;
		}

		// Don't return any values if the comparator string contains the wildcard.
		if (comparator.indexOf(wildCard) >= 0){
			return -1;
		}

		CriterionValue value;

		int count = 0;

		for(int i = 0; i < searchResultsVector.size(); i++){

			value = (CriterionValue)searchResultsVector.elementAt(i);

			if (value == null || value.getSearchValue() == null){
				continue;
			}

			// Both sides are lowercased. Example: comparator "Van" matches "van Gogh" only when
			// ignoreCase is true.
			if (ignoreCase){

				if (value.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase())){
					count++;
				}

			} else {

				if (value.getSearchValue().startsWith(comparator) ){
					count++;
				}
			}
		}

		Debug.debugOut( "UniqueListCache: getPartialRecords returning partial results count: " +count, debugLevel );

		return count;
	}


	///////////////////////////////////////////////////////////////////////
	//
	// getPartialRecords
	//
	///////////////////////////////////////////////////////////////////////

/**
 * @param searchResultsVector
 * @param relationship
 * @param comparator
 * @param ignoreCase
 * @param wildCard
 * @return a Vector containing the records in searchResultsVector that match the comparator string
 * @todo handle other relationships, etc
 */
	private Vector getPartialRecords(Vector searchResultsVector, int relationship,
							String comparator, boolean ignoreCase, String wildCard){

		if(!InsightUtilities.isNonEmpty(comparator))  {
			return searchResultsVector;
		}

		// handle only the "starts with" relationship (3)
		if (relationship != 3){
			return null;
		}

		// Don't return any values if the comparator string contains the wildcard.
		if (comparator.indexOf(wildCard) >= 0){
			return null;
		}

		// The capacity is set to the source size, the most matches that can be found.
		Vector partialResults = new Vector(searchResultsVector.size());
		CriterionValue value;

		for(int i = 0; i < searchResultsVector.size(); i++){

			value = (CriterionValue)searchResultsVector.elementAt(i);

			if (value == null || value.getSearchValue() == null){
				continue;
			}

			if (ignoreCase){

				if (value.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase())){
					partialResults.addElement(value);
				}

			} else {

				if (value.getSearchValue().startsWith(comparator) ){
					partialResults.addElement(value);
				}
			}
		}

		Debug.debugOut( "UniqueListCache: getPartialRecords returning partial results of size: " +partialResults.size(), debugLevel );

		return partialResults;

	}


	///////////////////////////////////////////////////////////////////////
	//
	// getRecords
	//
	///////////////////////////////////////////////////////////////////////

/**
 * gets records that match search criteria from the cache, an empty comparator will return all results.
 *  @param uniqueCollectionID int id
 *  @param fieldID int id
 *  @param groupID int id
 *  @param relationship int relationship of user made query
 *  @param comparator String additional search term specified by user (or null)
 *  @param ignoreCase boolean if matching ignores case
 *  @param wildCard String wildcard for this collection
 * @return records that match search criteria
 */
	protected Vector getRecords(int uniqueCollectionID, int fieldID, int groupID, int relationship,
								String comparator, boolean ignoreCase, String wildCard){

		Debug.debugOut( "UniqueListCache: in getRecords for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator + " relationship=" + relationship, debugLevel );

		List searchList = getSearchList(uniqueCollectionID, fieldID, false);
		if (searchList == null){

			// nothing has been cached
			return null;
		}

		Vector searchResultsVector = null;

		Object [] entry;

		synchronized (searchList){

			Iterator iterator = searchList.iterator();

			// check if we have this group id cached
			while(iterator.hasNext()){

				entry = (Object [])iterator.next();

				if (((Integer)entry[0]).intValue() == groupID){

					Debug.debugOut( "UniqueListCache: getRecords found in cache", debugLevel );

					searchResultsVector = (Vector)entry[2];
					break;
				}
			}
		}

		if(searchResultsVector != null){
			if(!InsightUtilities.isNonEmpty(comparator))  {

				// The cached Vector itself is returned, so a caller changing it changes the cache.
				return searchResultsVector;

			} else {

				return getPartialRecords(searchResultsVector, relationship, comparator, ignoreCase, wildCard);

			}

		} else {

			Debug.debugOut( "UniqueListCache: in getRecords, searchresults not available", debugLevel );

			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////
	//
	// addRecords
	//
	///////////////////////////////////////////////////////////////////////

/**
 * Adds records to the cache of records
 * @param uniqueCollectionID int id
 * @param fieldID int id
 * @param groupID int id
 * @param requestType int type of request
 * @param comparator String term
 * @param records Vector
 * @see TrinityConnector
 */
	protected void addRecords(int uniqueCollectionID, int fieldID, int groupID, int requestType,
								String comparator, Vector records){

		// only handle full searches
		if(InsightUtilities.isNonEmpty(comparator))  {
			return;
		}

		Debug.debugOut( "UniqueListCache: in addRecords for uniqueCollectionID=" + uniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel );

		List searchList = getSearchList(uniqueCollectionID, fieldID, true);
		Object [] entry;

		synchronized (searchList){

			Iterator iterator = searchList.iterator();

			// check if we have this group id cached
			while (iterator.hasNext()){

				entry = (Object [])iterator.next();

				if (((Integer)entry[0]).intValue() == groupID){

					Debug.debugOut( "UniqueListCache: in addRecords updating existing entry with count: " + records.size(), debugLevel );

					// An existing entry is updated in place, so the count always matches
					// records.size(); this also fills a count-only entry left by getCount.
					entry[1] = new Integer(records.size());
					entry[2] = records;

					return;
				}

			}

			// if we're here, we haven't found the groupID, so just add it to the list
			Debug.debugOut( "UniqueListCache: in addRecords creating new entry with count: " +records.size(), debugLevel );

			searchList.add(new Object[] {new Integer(groupID), new Integer(records.size()), records});
		}

	}

}
