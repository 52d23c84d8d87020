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

// -----------------------------------------------------------------------
// This class encapsulates a cache for the UniqueList methods, which
// include GetUniqueListCount, GetUniqueListValues and GetUniqueListGroup.
// By caching the results of these requests, results can be returned
// quickly as the user scrolls through the list of unique values.
// -----------------------------------------------------------------------
class UniqueListCache
{
	// ------------------------------------------------------------------------
	// Instance variables.
	// ------------------------------------------------------------------------

	private List fieldCountList;		// list of counts for uniqueFields
	/**
	 * Each entry is an Object[3] of {collection ID, field ID, List of group entries}; each group
	 * entry is an Object[3] of {group ID, count, Vector of CriterionValue records or null}.
	 */
	private List fieldSearchList;		// list of field searches (values and counts)
	
	/**
	 * The constructor always overwrites this default.
	 */
	private int debugLevel = 3;
	

	// ------------------------------------------------------------------------
	// Protected constructor. Initializes data.
	// ------------------------------------------------------------------------
	protected UniqueListCache(int debugLevel) {
		fieldCountList = new ArrayList();
		fieldSearchList = new ArrayList();
		this.debugLevel = debugLevel;
	}


	// ------------------------------------------------------------------------
	// Clear the cache.
	// ------------------------------------------------------------------------
	protected void clearCache() {
		Debug.debugOut("UniqueListCache: clearing the cache", debugLevel);
		// The lock is taken on the old search list object and that field is then replaced, so a thread
		// that already holds the old list keeps working on it while new callers lock the new one.
		// Entries built before the clear can still land in the discarded list.
		synchronized (fieldSearchList) {
  		fieldSearchList = new ArrayList();
      }
		synchronized (fieldCountList) {
		  fieldCountList.clear();
      }
	}


	// ------------------------------------------------------------------------
	// Look up the cached field count for the given collection and field.
	// Returns -1 if it is not cached.
	// ------------------------------------------------------------------------
	protected int getFieldCount(int cacheUniqueCollectionID, int fieldID) {
		
		// look first for the field in the cache
		Object[] currVals = null;
		// The caller must already hold the lock on fieldCountList; the other overload does this
		// before calling here.
		Iterator it = fieldCountList.iterator();
		while (it.hasNext()) {
			currVals = (Object[])it.next();
			// Matching is linear and returns the first entry for the pair; because entries are
			// only added when no match exists, each pair appears at most once.
			if (((Integer)currVals[0]).intValue() == cacheUniqueCollectionID) {
				if (((Integer)currVals[1]).intValue() == fieldID) {
					return ((Integer)currVals[2]).intValue();
				}
			}
		}
		
		// we didn't find the field -- return -1 (the caller creates the entry)
		return -1;
	}
	
	
	// ------------------------------------------------------------------------
	// Returns the number of unique field values specified by the given parameters,
	// fetching it from the backend and caching it if it is not cached yet.
	// ------------------------------------------------------------------------
	protected int getFieldCount(TrinityConnector trinity, int cacheUniqueCollectionID, int fieldID, String whereClause) {
		
		// Kept at -1 so the value stays -1 if the lookup finds nothing and no backend count is
		// taken.
		int fieldCount = -1;

		// The lookup and the insert sit under one lock so two threads cannot both miss and add
		// duplicate entries for the same pair.
		synchronized (fieldCountList) {
  		
	    // get the field count in the cache
  	  fieldCount = getFieldCount(cacheUniqueCollectionID, fieldID);

      // if the field isn't in the cache, add it -- if not there, it means
      // we need to load the data
      if (fieldCount < 0) {
        // A cached count of 0 counts as a hit; only negative values trigger the backend call, so a
        // negative count from the backend is stored but fetched again every time.
        Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID="
          + cacheUniqueCollectionID + " fieldID=" + fieldID + ". Handling and caching", debugLevel);

  		 	// don't know the count, so grab it
  			fieldCount = trinity.getUniqueListFieldCount(fieldID, whereClause);

  			// create the object array for the field count list
  			Object entry[] = new Object[3];
  			entry[0] = new Integer(cacheUniqueCollectionID);
  			entry[1] = new Integer(fieldID);
  			entry[2] = new Integer(fieldCount);

        // add the entry
  			fieldCountList.add(entry);
      }
    }

		// This logs both the cached and freshly fetched path.
		Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID="
							+ cacheUniqueCollectionID + " fieldID=" + fieldID + ", count: " + fieldCount,
							debugLevel);

	  return fieldCount;
	}


	// ------------------------------------------------------------------------
	// Get a handle on the cache for the the next fields based on the parameters
	// given. If not found, and if desired, create the structures and return it.
	// ------------------------------------------------------------------------
	private synchronized List getSearchList(int cacheUniqueCollectionID, int fieldID, boolean createIfNotFound) {

		// look first for the field in the cache
		Object[] currVals = null;
		// The method is synchronized on this cache, not on fieldSearchList, so it does not exclude
		// clearCache, which locks the list object.
		Iterator it = fieldSearchList.iterator();
		while (it.hasNext()) {
			currVals = (Object[])it.next();
			if (((Integer)currVals[0]).intValue() == cacheUniqueCollectionID) {
				if (((Integer)currVals[1]).intValue() == fieldID) {
					// The list returned is shared and synchronized; callers that iterate it must
					// still lock it themselves.
					return (List)currVals[2];
        }
      }
		}

    // field wasn't found -- if specified, create one and add it
		if (createIfNotFound) {

			// create the list for the field
			List fieldSearchHolder = Collections.synchronizedList(new LinkedList());

			// create the object array for the field search list
			Object entry[] = new Object[3];
			entry[0] = new Integer(cacheUniqueCollectionID);
			entry[1] = new Integer(fieldID);
			entry[2] = fieldSearchHolder;

			// add it to the field search list and return the new list
			fieldSearchList.add(entry);
			// A new holder is registered before any group data exists, so later lookups see an
			// empty list rather than null.
			return fieldSearchHolder;
		}

		// we didn't find the field, so return null
		return null;
	}


  // ------------------------------------------------------------------------
  // Get the counts for the next fields based on the parameters.
  // ------------------------------------------------------------------------
  protected int getCount(int cacheUniqueCollectionID, int uniqueProfileID, int groupID,
    							 int searchRelationship, String searchValue, boolean isSearchGreeking, String exclusionGreekingChar) {

    // This overload only reads the cache and never fetches from the backend or creates holders.
    Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID
      + " fieldID=" + uniqueProfileID + " groupID=" + groupID + " comparator:" + searchValue, debugLevel);

    // -1 means "not answerable from the cache", which covers an unknown field, an unknown group,
    // or records that are missing or unsuitable.
    int retVal = -1;

    // grab the total counts list
   	List fieldSearchHolder = getSearchList(cacheUniqueCollectionID, uniqueProfileID, false);

    // if field was found use it...otherwise return the default
    Vector currRecords = null;
    if (fieldSearchHolder != null) {
      synchronized (fieldSearchHolder) {
        Iterator it = fieldSearchHolder.iterator();
        while (it.hasNext()) {

          // the Object array at location 0 is the groupID
          // we want the one passed in.  If this is it, break off and find the results
          Object currObjectArray[] = (Object[])it.next();
          if (((Integer)currObjectArray[0]).intValue() == groupID) {
            Debug.debugOut("UniqueListCache: getCount found in cache", debugLevel);

            // With no search value the stored count is used directly, even when the entry has no
            // records.
            if (!InsightUtilities.isNonEmpty(searchValue)) {
              retVal = ((Integer)currObjectArray[1]).intValue();
              return retVal;
            }

            // grab the records property of the object array (it will be at array loc 2)
            currRecords = (Vector) currObjectArray[2];
            // The lock is released before filtering so that the scan over the records does not
            // block other users of the holder.
            break;
          }
        }
      }

      // if the records is null, just return the previous value
      if (currRecords != null) {
        // A group stored with only a count has null records, so a filtered count cannot be
        // computed and -1 is returned.
        retVal = getPartialRecordsCount(currRecords, searchRelationship, searchValue,
										  										isSearchGreeking, exclusionGreekingChar);
      }
    }

    // return the result
    return retVal;
  }

  // ------------------------------------------------------------------------
  // Get the counts for the next fields based on the parameters.
  // ------------------------------------------------------------------------
  protected int getCount(TrinityConnector trinity, int cacheUniqueCollectionID,
												 int uniqueProfileID, String selectExp, int sortOrder,
												 int groupID, int searchRelationship, String searchValue) {

    Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID
      + " fieldID=" + uniqueProfileID + " groupID=" + groupID + " comparator:" + searchValue, debugLevel);

    // if there is a search value, the count is not cached here, so return -1
    if (InsightUtilities.isNonEmpty(searchValue)) {
      // Filtered counts are never fetched or stored here; only unfiltered totals are cached per
      // group.
      return -1;
    }

		// get the field search list
   	List fieldSearchList = getSearchList(cacheUniqueCollectionID, uniqueProfileID, true);

    // grab the list synchronously
    synchronized (fieldSearchList) {

      // go through the list of entries in the search list
      Object entry[];
      Iterator it = fieldSearchList.iterator();
      while (it.hasNext()) {
        entry = (Object[])it.next();

        // At most one entry per group should exist because this method and addRecords both search
        // before adding.
        if (((Integer)entry[0]).intValue() == groupID ) {

          // if it's the right group, return the result
          Debug.debugOut("UniqueListCache: getCount found in cache, count: "
            + ((Integer)entry[1]).intValue(), debugLevel);
          // The cached count may come from addRecords, in which case it is the size of the stored
          // record Vector.
          return ((Integer)entry[1]).intValue();
        }
      }

      // if we made it here, the group is not cached, so do the count
      int retVal = trinity.getUniqueListCount(uniqueProfileID, selectExp, sortOrder, groupID, searchRelationship, searchValue);

      // create the entry to stash the count
      entry = new Object[3];
      // The record slot stays null, so later getRecords calls for this group return null until
      // addRecords fills it in.
      entry[0] = new Integer(groupID);
      entry[1] = new Integer(retVal);
      // leave null as the record itself -- not needed in this case
      entry[2] = null;

      // add it to the list
      fieldSearchList.add(entry);

      Debug.debugOut("UniqueListCache: getCount added to cache, count: "
        + retVal, debugLevel);

      return retVal;
    }
  }

  // ------------------------------------------------------------------------
  // Count the cached records that match the search value.
  // Returns -1 if the count can't be determined from the cache.
  // ------------------------------------------------------------------------
  private int getPartialRecordsCount(Vector records, int searchRelationship,
															 				String searchValue, boolean isSearchGreeking,
															 				String exclusionGreekingChar) {
    // With no search value every cached record counts, so an empty Vector gives 0, not -1.
    int retVal = -1;
    if (!InsightUtilities.isNonEmpty(searchValue)) {
      retVal = records.size();
    }
    else {

      // if the search relationship is not "begins with" (3), can't do it
      if (searchRelationship != 3) {
        // Only prefix matching can be answered from the cached values.
        return retVal;
      }

      // if there is exclusion greeked text, must have an ending field,
      // so we can't do it
      if (searchValue.indexOf(exclusionGreekingChar) >= 0) {
        // A search containing the exclusion character cannot be answered by prefix matching, so -1
        // sends the caller elsewhere. exclusionGreekingChar must not be null here, or indexOf
        // throws.
        return retVal;
      }

      int count = 0;
			CriterionValue critVal;
      for (int i = 0; i < records.size(); i++) {

        // grab the current value
        critVal = (CriterionValue) records.elementAt(i);
        // Null records and records with a null search value never match.
        if (critVal != null && critVal.getSearchValue() != null) {
					if (isSearchGreeking) {
						// Greeking compares case-insensitively through lower-casing; for example,
						// "Ab" matches a stored "abc". Without greeking the match is
						// case-sensitive.
						if (critVal.getSearchValue().toLowerCase().startsWith(searchValue.toLowerCase())) {
							count++;
						}
					}
					else {
						if (critVal.getSearchValue().startsWith(searchValue)) {
							count++;
						}
					}
        }
      }

      Debug.debugOut("UniqueListCache: getPartialRecords returning partial results count: " + count, debugLevel);

      retVal = count;
    }

    return retVal;
  }

  // ------------------------------------------------------------------------
  // Gets the actual records from the list of records that match the search
  // value. Returns null if they can't be determined from the cache.
  // ------------------------------------------------------------------------
  private Vector getPartialRecords(Vector records, int searchRelationship,
  																 String searchValue, boolean isSearchGreeking,
															 				 String exclusionGreekingChar) {

    // Without a search value the cached Vector itself is returned, not a copy, so callers that
    // change it change the cache.
    if (!InsightUtilities.isNonEmpty(searchValue)) {
      return records;
    }
    else {

      // if the search relationship is not "begins with" (3), can't do it
      if (searchRelationship != 3) {
        return null;
      }

      // if there is exclusion greeked text, must have an ending field,
      // so we can't do it
      if (searchValue.indexOf(exclusionGreekingChar) >= 0) {
        return null;
      }

      // The result is sized for the worst case, where every record matches.
      Vector retVal = new Vector(records.size());
			CriterionValue critVal;
      for (int i = 0; i < records.size(); i++) {

        // grab the current value
        critVal = (CriterionValue) records.elementAt(i);
        if (critVal != null && critVal.getSearchValue() != null) {
					if (isSearchGreeking) {
						if (critVal.getSearchValue().toLowerCase().startsWith(searchValue.toLowerCase())) {
							retVal.addElement(critVal);
						}
					}
					else {
						if (critVal.getSearchValue().startsWith(searchValue)) {
							retVal.addElement(critVal);
						}
					}
        }
      }

      Debug.debugOut("UniqueListCache: getPartialRecords returning partial results of size: " + retVal.size(), debugLevel);

      return retVal;
    }
  }
	

  // ------------------------------------------------------------------------
  // Get records for the next field.
  // ------------------------------------------------------------------------
  protected Vector getRecords(int cacheUniqueCollectionID, int uniqueProfileID, int groupID,
												   int searchRelationship, String searchValue,
													 boolean isSearchGreeking, String exclusionGreekingChar) {

    // display debugging info
    Debug.debugOut("UniqueListCache: in getRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID
      + " fieldID=" + uniqueProfileID + " groupID=" + groupID + " comparator:" + searchValue
      + " relationship=" + searchRelationship, debugLevel);

    // grab the search records
   	List fieldSearchHolder = getSearchList(cacheUniqueCollectionID, uniqueProfileID, false);

    // throw back null if there was no search holder
    if (fieldSearchHolder == null) {
      return null;
    }

    Vector records = null;

    // grab the list synchronously
    synchronized (fieldSearchHolder) {

      // go through the list of entries in the search holder
      Object entry[];
      Iterator it = fieldSearchHolder.iterator();
      while (it.hasNext()) {
        entry = (Object[])it.next();

        // if the group id is set, pop out
        if (((Integer)entry[0]).intValue() == groupID ) {
          Debug.debugOut("UniqueListCache: getRecords found in cache", debugLevel);

          // return the records
          records = (Vector)entry[2];
          break;
        }
      }
    }

    // if the list wasn't null, return the records
    Vector retVal = null;
    if (records != null) {

      // A null result from filtering means the cache cannot answer, the same as a missing group.
      if (InsightUtilities.isNonEmpty(searchValue)) {
				retVal = getPartialRecords(records, searchRelationship, searchValue,
																	 isSearchGreeking, exclusionGreekingChar);
      }
      else {
        retVal = records;
      }
    }
    // if the list was null, return null
    else {
      Debug.debugOut("UniqueListCache: in getRecords, searchresults not available", debugLevel);
    }

    return retVal;
  }

  // ------------------------------------------------------------------------
  // Add records to the list of search results.
  // ------------------------------------------------------------------------
  protected void addRecords(int cacheUniqueCollectionID, int uniqueProfileID, int groupID,
														int searchRelationship, String searchValue, Vector records) {

    // Only unfiltered result sets are cached; filtered searches are later derived from them by
    // prefix matching.
    if (InsightUtilities.isNonEmpty(searchValue)) {
      return;
    }

    // display debugging info
    Debug.debugOut("UniqueListCache: in addRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID
      + " fieldID=" + uniqueProfileID + " groupID=" + groupID
      + " comparator:" + searchValue, debugLevel);

    // grab the search list
   	List fieldSearchHolder = getSearchList(cacheUniqueCollectionID, uniqueProfileID, true);
    // records must not be null, because its size is read below.
    Object entry[] = null;

    // grab the list synchronously
    synchronized (fieldSearchHolder) {

      // go through the list of entries in the search list
      Iterator it = fieldSearchHolder.iterator();
      while (it.hasNext()) {
        entry = (Object[])it.next();

        // if the group id is set, pop out
        if (((Integer)entry[0]).intValue() == groupID ) {

          // This replaces both the count and the records, including any count-only entry created
          // by the backend getCount.
          Debug.debugOut("UniqueListCache: in addRecords updating existing entry with count: "
            + records.size(), debugLevel);

          // update the count and records info
          entry[1] = new Integer(records.size());
          // The caller's Vector is stored by reference, so later changes to it show up in the
          // cache.
          entry[2] = records;
          return;
        }
      }

      Debug.debugOut("UniqueListCache: in addRecords creating new entry with count: "
            + records.size(), debugLevel);

      // if we made it here, then the group was not found,
      // so create the entry object array
      entry = new Object[3];
      entry[0] = new Integer(groupID);
      entry[1] = new Integer(records.size());
      entry[2] = records;

      // add the entry to the field search holder list
      fieldSearchHolder.add(entry);
    }
  }

}
