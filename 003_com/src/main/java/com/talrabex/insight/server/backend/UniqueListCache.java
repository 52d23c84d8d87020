/*
 * Caches per-field unique-list counts and records, keyed by a unique collection ID and a field ID,
 * so repeated lookups avoid calls to a TrinityConnector backend. fieldCountList holds one plain
 * count per key and is filled from the backend on a miss. fieldSearchList holds, per key, a list
 * of group entries, each with a count and optionally the full Vector of CriterionValue records.
 * That count comes either from the backend count call or from addRecords. Read methods never reach
 * the backend and signal "not answerable from cache" with -1 or null. With a comparator, they
 * narrow cached records by a prefix match on the search value.
 */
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

class UniqueListCache
{
	/**
	 * Passed to every Debug.debugOut call; the constructor replaces this default.
	 */
	private int debugLevel = 3;

	/**
	 * Each entry is Object[3] of {Integer collection ID, Integer field ID, Integer count}, found
	 * by a linear scan.
	 */
	private List fieldCountList = new ArrayList();
	/**
	 * Each entry is Object[3] of {Integer collection ID, Integer field ID, group list}, and each
	 * group entry is Object[3] of {Integer group ID, Integer count, Vector of CriterionValue or
	 * null}.
	 */
	private List fieldSearchList = new ArrayList();

	// Constructor
	protected UniqueListCache(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}

	protected void clearCache()
	{
		Debug.debugOut("UniqueListCache: clearing the cache", debugLevel);

		// clearCache replaces the search list rather than emptying it, so a thread already holding
		// the old list's monitor finishes against the old list while later callers see the new one.
		// The count list is emptied in place, as its own monitor guards every use of it.
		synchronized(fieldSearchList)
		{
			fieldSearchList = new ArrayList();
		}

		synchronized(fieldCountList)
		{
			fieldCountList.clear();
		}
	}

	/**
	 * Returns the count of the first entry matching both IDs, or -1 when none matches; the backend
	 * overload calls it while holding fieldCountList's monitor.
	 */
	protected int getFieldCount(int cacheUniqueCollectionID, int fieldID)
	{
		Iterator i = fieldCountList.iterator();

		while (i.hasNext())
		{
			Object[] iObj = (Object[])i.next();
			int iUniqueCollectionID = ((Integer)iObj[0]).intValue();

			if (iUniqueCollectionID == cacheUniqueCollectionID)
			{
				int iFieldID = ((Integer)iObj[1]).intValue();

				if (iFieldID == fieldID)
					return ((Integer)iObj[2]).intValue();
			}
		}

		return -1;
	}

	/**
	 * The lookup and the add run under one monitor, so two threads missing on the same pair add
	 * only one entry. cacheUniqueCollectionID serves only as the key, while fieldID and valueField
	 * go to the backend.
	 */
	protected int getFieldCount(TrinityConnector backend, int cacheUniqueCollectionID, int fieldID, String valueField)
	{
		int cnt = -1;

		synchronized(fieldCountList)
		{
			cnt = getFieldCount(cacheUniqueCollectionID, fieldID);

			if (cnt < 0)
			{
				Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + ". Handling and caching", debugLevel);

				cnt = backend.getUniqueListFieldCount(fieldID, valueField);

				Object[] fieldCount = new Object[3];

				fieldCount[0] = new Integer(cacheUniqueCollectionID);
				fieldCount[1] = new Integer(fieldID);
				fieldCount[2] = new Integer(cnt);
				fieldCountList.add(fieldCount);
			}
		}

		Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + ", count: " + cnt, debugLevel);

		return cnt;
	}

	/**
	 * Synchronized on this instance, so concurrent callers cannot create two group lists for one
	 * key. With addit false a miss returns null, which the read-only paths rely on; with true it
	 * creates and registers an empty list.
	 */
	private synchronized List getSearchList(int cacheUniqueCollectionID, int fieldID, boolean addit)
	{
		Iterator i = fieldSearchList.iterator();

		while (i.hasNext())
		{
			Object[] iObj = (Object[])i.next();
			int iUniqueCollectionID = ((Integer)iObj[0]).intValue();

			if (iUniqueCollectionID == cacheUniqueCollectionID)
			{
				int iFieldID = ((Integer)iObj[1]).intValue();

				if (iFieldID == fieldID)
					return (List)iObj[2];
			}
		}

		if (addit)
		{
			// Callers still lock this wrapper by hand while iterating, since the wrapper's own
			// locking does not cover iteration.
			List searchList = Collections.synchronizedList(new LinkedList());
			Object[] fieldSearches = new Object[3];

			fieldSearches[0] = new Integer(cacheUniqueCollectionID);
			fieldSearches[1] = new Integer(fieldID);
			fieldSearches[2] = searchList;
			fieldSearchList.add(fieldSearches);

			return searchList;
		}

		return null;
	}

	/**
	 * Answers only from the cache and returns -1 when the field, the group or the needed records
	 * are absent. With an empty comparator it returns the stored count, whichever method stored
	 * it.
	 */
	protected int getCount(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship, String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);
		int cnt = -1;
		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, false);

		if (searchList == null)
			return cnt;

		Vector searchResults = null;

		synchronized(searchList)
		{
			Iterator i = searchList.iterator();
			
			while (i.hasNext())
			{
				Object[] searchListEntry =(Object[])i.next();
				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				
				if (searchGroupID != groupID)
					continue;

				Debug.debugOut("UniqueListCache: getCount found in cache", debugLevel);
				
				if (!InsightUtilities.isNonEmpty(comparator))
					return ((Integer)searchListEntry[1]).intValue();
				
				// An entry made by the backend-count overload has a null records slot, so with a
				// comparator the result falls through to -1.
				searchResults = (Vector)searchListEntry[2];
				break;
			}
		}

		// Filtering happens after searchList's monitor is released, working on the Vector
		// reference taken under it.
		if (searchResults != null)
			return getPartialRecordsCount(searchResults, relationship, comparator, ignoreCase, stringWildcardSymbol);

		return cnt;
	}

	/**
	 * Only unfiltered counts are fetched and cached: the backend is reached only when
	 * isNonEmpty(comparator) is false.
	 */
	protected int getCount(TrinityConnector backend, int cacheUniqueCollectionID, int fieldID, String valueField, int fieldType, int groupID, int relationship, String comparator)
	{
		Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);
		
		int cnt = -1;

		if (InsightUtilities.isNonEmpty(comparator))
			return cnt;
		
		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, true);

		synchronized(searchList)
		{
			Iterator i = searchList.iterator();
			
			while (i.hasNext())
			{
				Object[] searchListEntry =(Object[])i.next();
				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				
				if (searchGroupID != groupID)
					continue;
				
				Debug.debugOut("UniqueListCache: getCount found in cache, count: " + ((Integer)searchListEntry[1]).intValue(), debugLevel);

				return ((Integer)searchListEntry[1]).intValue();
			}

			// The backend call runs while holding searchList's monitor, so other threads on the
			// same field wait and a group gets at most one entry here; the records slot stays null
			// until addRecords fills it.
			cnt = backend.getUniqueListCount(fieldID, valueField, fieldType, groupID, relationship, comparator);
			
			Object[] searchListEntry = new Object[3];
			
			searchListEntry[0] = new Integer(groupID);
			searchListEntry[1] = new Integer(cnt);
			searchListEntry[2] = null;
			searchList.add(searchListEntry);
			
			Debug.debugOut("UniqueListCache: getCount added to cache, count: " + cnt, debugLevel);
			
		}

		return cnt;
	}

	/**
	 * With an empty comparator every cached record counts; otherwise -1 means "ask the backend".
	 * For example, comparator "ab" with ignoreCase over search values "Abc", "xab", "AB" and a
	 * null entry gives 2, and gives 0 without ignoreCase.
	 */
	private int getPartialRecordsCount(Vector searchResults, int relationship, String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		int cnt = -1;
		
		if (!InsightUtilities.isNonEmpty(comparator))
			return searchResults.size();

		// only relationship 3 can be answered from the cached records
		if (relationship != 3)
			return cnt;

		// A comparator containing the wildcard symbol needs pattern matching rather than a prefix
		// test, so it is not answered here; with symbol "*", comparator "ab*" gives -1.
		if (comparator.indexOf(stringWildcardSymbol) >= 0)
			return cnt;

		cnt = 0;

		for (int i = 0; i < searchResults.size(); i++)
		{
			CriterionValue cv = (CriterionValue)searchResults.elementAt(i);
			
			// Null records and records with a null search value are skipped and never counted.
			if (cv == null)
				continue;

			if (cv.getSearchValue() == null)
				continue;
			
			if (ignoreCase)
			{
				if (cv.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase()))
					cnt++;
			}
			
			else
			{
				if(cv.getSearchValue().startsWith(comparator))
					cnt++;
			}
		}
		
		Debug.debugOut("UniqueListCache: getPartialRecords returning partial results count: " + cnt, debugLevel);
		
		return cnt;
	}

	/**
	 * Applies the same rules as getPartialRecordsCount but returns the matching CriterionValue
	 * objects in their cached order. An empty comparator returns the cached Vector itself, and
	 * unanswerable cases return null.
	 */
	private Vector getPartialRecords(Vector searchResults, int relationship, String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		if (!InsightUtilities.isNonEmpty(comparator))
			return searchResults;

		// only relationship 3 can be answered from the cached records
		if (relationship != 3)
			return null;

		if (comparator.indexOf(stringWildcardSymbol) >= 0)
			return null;

		// A new Vector is built, so a filtered result never shares storage with the cached one.
		Vector returnResults = new Vector(searchResults.size());
		
		for (int i = 0; i < searchResults.size(); i++)
		{
			CriterionValue cv = (CriterionValue)searchResults.elementAt(i);
			
			if (cv == null)
				continue;

			if (cv.getSearchValue() == null)
				continue;
			
			if (ignoreCase)
			{
				if (cv.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase()))
					returnResults.addElement(cv);
			}
			
			else
			{
				if(cv.getSearchValue().startsWith(comparator))
					returnResults.addElement(cv);
			}
		}
		
		Debug.debugOut("UniqueListCache: getPartialRecords returning partial results of size: " + returnResults.size(), debugLevel);
		
		return returnResults;
	}

	/**
	 * Returns null when the key or group is absent or the group holds only a count; with no
	 * comparator callers get the cached Vector object itself.
	 */
	protected Vector getRecords(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship, String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		Debug.debugOut("UniqueListCache: in getRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator + " relationship=" + relationship, debugLevel);
		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, false);
		
		if (searchList == null)
			return null;

		Vector searchResults = null;

		synchronized(searchList)
		{
			Iterator i = searchList.iterator();
			
			while (i.hasNext())
			{
				Object[] searchListEntry =(Object[])i.next();
				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				
				if (searchGroupID != groupID)
					continue;
				
				Debug.debugOut("UniqueListCache: getRecords found in cache", debugLevel);
				
				searchResults = (Vector)searchListEntry[2];

				break;
			}
		}
		
		if (searchResults != null)
		{
			if (!InsightUtilities.isNonEmpty(comparator))
				return searchResults;

			return getPartialRecords(searchResults, relationship, comparator, ignoreCase, stringWildcardSymbol);
		}
		
		else
			Debug.debugOut("UniqueListCache: in getRecords, searchresults not available", debugLevel);

		return null;
	}

	/**
	 * Only unfiltered result sets are stored, so a cached Vector always holds a group's full
	 * record set that later comparators can narrow. The caller's Vector is stored by reference.
	 */
	protected void addRecords(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship, String comparator, Vector recordsVector)
	{
		if (InsightUtilities.isNonEmpty(comparator))
			return;

		Debug.debugOut("UniqueListCache: in addRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID + " fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);
		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, true);
		
		synchronized(searchList)
		{
			Iterator i = searchList.iterator();
			
			while (i.hasNext())
			{
				Object[] searchListEntry =(Object[])i.next();
				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				
				if (searchGroupID != groupID)
					continue;
				
				Debug.debugOut("UniqueListCache: in addRecords updating existing entry with count: " + recordsVector.size(), debugLevel);
				
				// Replaces any count that came from the backend with the size of the stored
				// records, keeping the two slots consistent.
				searchListEntry[1] = new Integer(recordsVector.size());
				searchListEntry[2] = recordsVector;
				return;
			}

			Debug.debugOut("UniqueListCache: in addRecords creating new entry with count: " + recordsVector.size(), debugLevel);
			// No entry exists for this group yet, so one is created with the count taken from the
			// records.
			Object[] searchListEntry = new Object[3];

			searchListEntry[0] = new Integer(groupID);
			searchListEntry[1] = new Integer(recordsVector.size());
			searchListEntry[2] = recordsVector;
			searchList.add(searchListEntry);
		}
	}
}
