package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * This class is a cache for unique results needed for performance reasons.
 * An example is how to get the all results for Keyword (which is an expensive request) that
 * has been done before in a User's session.
 */
class UniqueListCache
{
	private int debugLevel = 3;

	private List fieldCountList;
	private List fieldSearchList;

	protected UniqueListCache(int debugLevel)
	{
		fieldCountList = new ArrayList();
		fieldSearchList = new ArrayList();
		this.debugLevel = debugLevel;
	}

	/**
	 *  This will completely clear the cache.
	 */
	protected void clearCache()
	{
		Debug.debugOut("UniqueListCache: clearing the cache", debugLevel);
		// The lock is taken on the old search list and the field is then replaced, so a thread
		// already holding the old list keeps working on detached data. The next call locks the new
		// list. The count list is emptied in place, as its own monitor guards every use of it.
		synchronized (fieldSearchList)
		{
			fieldSearchList = new ArrayList();
		}

		synchronized (fieldCountList)
		{
			fieldCountList.clear();
		}
	}

	/**
	 * Unsynchronized scan. The only caller shown holds the fieldCountList lock, so a lookup and
	 * its add happen as one step.
	 */
	protected int getFieldCount(int cacheUniqueCollectionID, int fieldID)
	{
		Iterator i = fieldCountList.iterator();
		while (i.hasNext())
		{
			Object [] iObj = (Object[])i.next();

			int iUniqueCollectionID = ((Integer)iObj[0]).intValue();
			if (iUniqueCollectionID != cacheUniqueCollectionID)
			{
				continue;
			}

			int iFieldID = ((Integer)iObj[1]).intValue();
			if (iFieldID == fieldID)
			{
				return ((Integer)iObj[2]).intValue();
			}
		}

		// -1 means not cached. A backend count of -1 would be stored but still look missing, so it
		// is fetched again every time.
		return -1;
	}

	/**
	 *  Returns the count of all unique values for the field, loading it from the backend
	 *  and caching it if it is not cached yet.
	 */
	protected int getFieldCount(TrinityConnector backend, int cacheUniqueCollectionID, int fieldID,
		String valueField)
	{
		int cnt = -1;

		// The lock is held across the backend call, so count loads for all fields run one at a
		// time, and a key is never loaded twice.
		synchronized (fieldCountList)
		{
			// check the cache
			cnt = getFieldCount(cacheUniqueCollectionID, fieldID);
			if (cnt < 0)
			{
				Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID=" +
					cacheUniqueCollectionID + " fieldID=" + fieldID + ". Handling and caching", debugLevel);

				cnt = backend.getUniqueListFieldCount(fieldID, valueField);
				Object [] fieldCount = new Object[] {new Integer(cacheUniqueCollectionID), new Integer(fieldID),
						new Integer(cnt)};
				fieldCountList.add(fieldCount);
			}
		}

		Debug.debugOut("UniqueListCache: in getFieldCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID +
			" fieldID=" + fieldID + ", count: " + cnt, debugLevel);

		return cnt;
	}

	/**
	 * Two-level lookup keyed by (cacheUniqueCollectionID, fieldID); each entry is {Integer
	 * collectionID, Integer fieldID, List of group entries}. Synchronized on this instance, so
	 * concurrent callers with addit true cannot both append an entry for the same key.
	 */
	private synchronized List getSearchList(int cacheUniqueCollectionID, int fieldID, boolean addit)
	{
		Iterator i = fieldSearchList.iterator();
		while (i.hasNext())
		{
			Object [] iObj = (Object[])i.next();

			int iUniqueCollectionID = ((Integer)iObj[0]).intValue();
			if (iUniqueCollectionID != cacheUniqueCollectionID)
			{
				continue;
			}

			int iFieldID = ((Integer)iObj[1]).intValue();
			if (iFieldID == fieldID)
			{
				return (List)iObj[2];
			}
		}

		if (addit)
		{
			// The per-key list is a synchronized LinkedList, and callers also lock on it while
			// iterating, because a bare iterator over a synchronized list is not guarded.
			List searchList = Collections.synchronizedList(new LinkedList());
			Object [] fieldSearches = new Object[] {new Integer(cacheUniqueCollectionID), new Integer(fieldID),
					searchList};
			fieldSearchList.add(fieldSearches);
			return searchList;
		}

		return null;
	}

	/**
	 *  Returns the number of records for the given groupID for this cacheUniqueCollectionID and fieldID
	 */
	protected int getCount(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship,
		String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID +
			" fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);

		int cnt = -1;

		// Passing false keeps read-only lookups from creating empty entries for keys that were
		// never loaded.
		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, false);
		if (searchList == null)
			return cnt;

		Vector searchResults = null;
		synchronized (searchList)
		{
			// check the cache
			Iterator i = searchList.iterator();
			while (i.hasNext())
			{
				Object [] searchListEntry = (Object[])i.next();

				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				if (searchGroupID != groupID)
					continue;

				Debug.debugOut("UniqueListCache: getCount found in cache", debugLevel);

				// check if comparator is empty
				if (!InsightUtilities.isNonEmpty(comparator))
				{
					// An empty comparator means the whole group, so the cached count can be
					// returned directly without the records.
					return ((Integer)searchListEntry[1]).intValue();
				}
				else
				{
					// Filtering needs the cached records. If only a count was cached, the records
					// slot is null and the method falls through to -1.
					searchResults = (Vector)searchListEntry[2];
				}
				break;
			}
		}

		if (searchResults != null)
		{
			return getPartialRecordsCount(searchResults, relationship, comparator, ignoreCase, stringWildcardSymbol);
		}

		return cnt;
	}

	/**
	 *  This will load and cache the count if necessary and return it.
	 *  Returns -1 if the comparator is not empty.
	 */
	protected int getCount(TrinityConnector backend, int cacheUniqueCollectionID, int fieldID,
		String valueField, int fieldType, int groupID, int relationship, String comparator)
	{
		Debug.debugOut("UniqueListCache: in getCount for cacheUniqueCollectionID=" + cacheUniqueCollectionID +
			" fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);

		int cnt = -1;

		// check if comparator is empty
		if (InsightUtilities.isNonEmpty(comparator))
		{
			return cnt;
		}

		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, true);

		// Holding this lock during the backend call serializes loads for one (collection, field)
		// key, so a group is added at most once.
		synchronized (searchList)
		{
			// check the cache
			Iterator i = searchList.iterator();
			while (i.hasNext())
			{
				Object [] searchListEntry = (Object[])i.next();

				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				if (searchGroupID != groupID)
					continue;

				Debug.debugOut("UniqueListCache: getCount found in cache, count: " +
					((Integer)searchListEntry[1]).intValue(), debugLevel);
				return ((Integer)searchListEntry[1]).intValue();
			}

			// not found so add to cache
			cnt = backend.getUniqueListCount(fieldID, valueField, fieldType, groupID, relationship, comparator);
			// Group entries are {Integer groupID, Integer count, Vector records}. A count loaded
			// here has no records yet, so the records slot stays null until addRecords fills it.
			Object [] searchListEntry = new Object[] {new Integer(groupID), new Integer(cnt), null};
			searchList.add(searchListEntry);

			Debug.debugOut("UniqueListCache: getCount added to cache, count: " + cnt, debugLevel);

			return cnt;
		}
	}

	private int getPartialRecordsCount(Vector searchResults, int relationship, String comparator,
			boolean ignoreCase, String stringWildcardSymbol)
	{
		int cnt = -1;
		if (!InsightUtilities.isNonEmpty(comparator))
		{
			return searchResults.size();
		}

		// only relationship 3 can be answered from the cache
		if (relationship != FieldCriterion.BEGINS_WITH)
			return cnt;

		// This will only allow a comparator that starts with search term with no wildcards
		if(comparator.indexOf(stringWildcardSymbol) >= 0)
			return cnt;

		// partial list so check the search results
		cnt = 0;
		for (int i = 0; i < searchResults.size(); i++)
		{
			CriterionValue cv = (CriterionValue)searchResults.elementAt(i);
			// Entries with a null value are skipped, so the count can be lower than
			// searchResults.size().
			if (cv == null || cv.getSearchValue() == null)
				continue;

			// Both sides are lowercased, so "Ab" matches the search value "abc" only when
			// ignoreCase is set.
			if (ignoreCase)
			{
				if (cv.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase()))
				{
					cnt++;
				}
			}
			else
			{
				if (cv.getSearchValue().startsWith(comparator))
				{
					cnt++;
				}
			}
		}

		Debug.debugOut("UniqueListCache: getPartialRecords returning partial results count: " +
				cnt, debugLevel);
		return cnt;
	}

	private Vector getPartialRecords(Vector searchResults, int relationship, String comparator,
			boolean ignoreCase, String stringWildcardSymbol)
	{
		if (!InsightUtilities.isNonEmpty(comparator))
		{
			return searchResults;
		}

		// only relationship 3 can be answered from the cache
		if (relationship != FieldCriterion.BEGINS_WITH)
			return null;

		// This will only allow a comparator that starts with search term with no wildcards
		if(comparator.indexOf(stringWildcardSymbol) >= 0)
			return null;

		// partial list so check the search results
		Vector returnResults = new Vector(searchResults.size());
		for (int i = 0; i < searchResults.size(); i++)
		{
			CriterionValue cv = (CriterionValue)searchResults.elementAt(i);
			if (cv == null || cv.getSearchValue() == null)
				continue;

			if (ignoreCase)
			{
				if (cv.getSearchValue().toLowerCase().startsWith(comparator.toLowerCase()))
				{
					returnResults.addElement(cv);
				}
			}
			else
			{
				if (cv.getSearchValue().startsWith(comparator))
				{
					returnResults.addElement(cv);
				}
			}
		}

		Debug.debugOut("UniqueListCache: getPartialRecords returning partial results of size: " +
				returnResults.size(), debugLevel);
		return returnResults;
	}

	/**
	 *  Returns the cached records for the given groupID, filtered by the comparator if it is not empty,
	 *  or null if they are not cached or cannot be filtered.
	 */
	protected Vector getRecords(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship,
		String comparator, boolean ignoreCase, String stringWildcardSymbol)
	{
		Debug.debugOut("UniqueListCache: in getRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID +
			" fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator + " relationship=" +
			relationship, debugLevel);

		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, false);
		if (searchList == null)
			return null;

		Vector searchResults = null;
		synchronized (searchList)
		{
			// check the cache
			Iterator i = searchList.iterator();
			while (i.hasNext())
			{
				Object [] searchListEntry = (Object[])i.next();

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
			// The full cached Vector is returned, not a copy, so changes made by the caller are
			// seen by later cache hits.
			if (!InsightUtilities.isNonEmpty(comparator))
			{
				return searchResults;
			}

			return getPartialRecords(searchResults, relationship, comparator, ignoreCase, stringWildcardSymbol);
		}

		Debug.debugOut("UniqueListCache: in getRecords, searchresults not available", debugLevel);
		return null;
	}

	/**
	 *  This will add records for the given groupid to the cache.
	 *  Records are only cached with an empty comparator
	 */
	protected void addRecords(int cacheUniqueCollectionID, int fieldID, int groupID, int relationship,
		String comparator, Vector recordsVector)
	{
		// Same rule as the counts: only the full record list for a group is stored, so filtered
		// results never overwrite or pose as the full set.
		if (InsightUtilities.isNonEmpty(comparator))
			return;

		Debug.debugOut("UniqueListCache: in addRecords for cacheUniqueCollectionID=" + cacheUniqueCollectionID +
			" fieldID=" + fieldID + " groupID=" + groupID + " comparator:" + comparator, debugLevel);

		List searchList = getSearchList(cacheUniqueCollectionID, fieldID, true);

		synchronized (searchList)
		{
			Iterator i = searchList.iterator();
			while (i.hasNext())
			{
				Object [] searchListEntry = (Object[])i.next();

				int searchGroupID = ((Integer)searchListEntry[0]).intValue();
				if (searchGroupID != groupID)
					continue;

				// found so update
				Debug.debugOut("UniqueListCache: in addRecords updating existing entry with count: " +
					recordsVector.size(), debugLevel);
				// The count is replaced together with the records so the two slots always agree,
				// even when an earlier backend count is already stored.
				searchListEntry[1] = new Integer(recordsVector.size());
				searchListEntry[2] = recordsVector;
				return;
			}

			// not found so add
			Debug.debugOut("UniqueListCache: in addRecords creating new entry with count: " +
				recordsVector.size(), debugLevel);
			Object [] searchListEntry = new Object[] {new Integer(groupID), new Integer(recordsVector.size()),
				recordsVector};
			searchList.add(searchListEntry);
		}
	}

}
