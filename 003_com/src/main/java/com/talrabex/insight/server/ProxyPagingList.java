package com.talrabex.insight.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Caches thumbnail queries per collection and hands out reusable result ports; entries are only
 * evicted once nothing references them.
 */
class ProxyPagingList
{

	// collectionPagingList holds pairs {CollectionConnection, queryList}, one per set of
	// connections whose keys agree.  Each queryList holds triplets:
	// 
	// query:	(identifier) the ThumbnailQuery
	// refCount:(value) number of consumers of this query
	// port:	(value) the port used as the index to the
	// 			search results.
	//
	// The most recently used entries are kept at the end of a query list.

	private final List	collectionPagingList			= new ArrayList();
	private int									maxQueryListSize;
	/**
	 * Per-thread record of which query each connection added, so finish releases exactly the
	 * references this thread took.
	 */
	private static ThreadLocal	localActiveSearchMap = new ThreadLocal ();


	/////////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	/////////////////////////////////////////////////////////////////////////////////

	protected ProxyPagingList(int maxQueryListSize)
	{
		this.maxQueryListSize 	= maxQueryListSize;
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Protected access
	/////////////////////////////////////////////////////////////////////////////////

	protected void setMaxQueryListSize(int size)
	{
		maxQueryListSize = size;
		// If the new maximum is smaller than an existing list, then we
		// have to get rid of some elements
		for (Iterator it = collectionPagingList.iterator(); it.hasNext();) {
			final Object[] itObj = (Object[]) it.next();
			final List queryList = (List) itObj[1];
			synchronized (queryList) {
				// Entries at the front are the least recently used, so shrinking drops them first,
				// even if they are still referenced.
				while (queryList.size() > maxQueryListSize)
					queryList.remove(0);
			}
		}
	}

	protected int getMaxQueryListSize()
	{
		return maxQueryListSize;
	}

	/**
	 * Adds a query to the paging list and returns the reserved port number.  If the query was
	 * previously run, then that port is returned.  In order to allow for interlaced query
	 * results, the thread local variable localActiveSearchMap is used to keep track of
	 * which queries have incremented their reference counts.  A set of cached queries should
	 * call <code>finish</code> once multiple queries have been added to use the port-resident
	 * query results.
	 * If there is no room in the list, then the oldest unused query will be removed.
	 * 
	 * @param cc Provides info on which query paging list should be used (collection based).
	 * @param thumbQuery the query being run that should be cached.
	 * @return int The port where the data can be accessed. 
	 */
	protected int add(CollectionConnection cc, ThumbnailQuery thumbQuery)
	{
		List queryList = getQueryList(cc);
		try {
			synchronized (queryList) {
				for (Iterator it = queryList.iterator(); it.hasNext();) {
					final Object[] queryListEntry = (Object[]) it.next();
					final ThumbnailQuery pagingQuery = (ThumbnailQuery) queryListEntry[0];
					// A repeat query takes another reference and reuses its port instead of
					// occupying a new slot.
					if (pagingQuery.equals(thumbQuery)) {
						// If we already have a matching query then return the same port #
						int nActiveQueries = ((Integer) queryListEntry[1]).intValue();
						++nActiveQueries;
						// Increase the number of references
						queryListEntry[1]	= new Integer (nActiveQueries);
						// Bump to end of list (guaranteeing precedence over unused queries)
						it.remove();
						// Moving the entry to the end keeps the list ordered by recency, which
						// removeOldest relies on.
						queryList.add(queryListEntry);
						return ((Integer) queryListEntry[2]).intValue();
					}
				}
				// If we don't find the query, then add the query as a new list entry
				int queryPage = queryList.size();
				// When the list is full, the evicted entry's port is recycled, so ports stay
				// within 0..max-1 while the list never shrinks.
				if (queryPage >= maxQueryListSize)
					queryPage = removeOldest(queryList);
	
				// Prepare the next triplet and place it at the end of the list
				final Object[] queryListEntry = new Object[3];
				queryListEntry[0] = thumbQuery;
				queryListEntry[1] = new Integer (1);
				queryListEntry[2] = new Integer (queryPage);
				queryList.add(queryListEntry);
				return queryPage;
			}
		} finally {
			// Add any new queries to our list
			Map activeSearchMap = (Map) localActiveSearchMap.get ();
			if (activeSearchMap == null) {
				activeSearchMap = new HashMap ();
				localActiveSearchMap.set (activeSearchMap);
			}
			// Runs whether the query was found or new; every add for a connection on one thread is
			// recorded here, so finish releases each reference taken for that connection.
			List activeQueries = (List) activeSearchMap.get(cc);
			if (activeQueries == null) {
				activeQueries = new ArrayList ();
				activeSearchMap.put(cc, activeQueries);
			}
			activeQueries.add(thumbQuery);
		}
	}

	/**
	 * Releases the references taken by <code>add</code> for the queries recorded in the
	 * thread resident query Map.  This method should be called once a set of queries has been
	 * added/utilized/cached in the paging list.
	 */
	protected void finish()
	{
		try {
			// For each connection in the Map, decrement the reference count of its queries.
			Map activeSearchMap = (Map) localActiveSearchMap.get ();
			// A thread that never called add has nothing to release.
			if (activeSearchMap == null) return;
			for (Iterator mapIt = activeSearchMap.keySet().iterator(); mapIt.hasNext(); ) {
				final CollectionConnection cc = (CollectionConnection) mapIt.next();
				final List thumbQueries = (List) activeSearchMap.get(cc);
				List queryList = getQueryList(cc);

				synchronized (queryList) {
				for (Iterator qIt = thumbQueries.iterator(); qIt.hasNext(); ) {
					final ThumbnailQuery thumbQuery = (ThumbnailQuery) qIt.next();
					// Is the query in the index already?
					for (Iterator it = queryList.iterator(); it.hasNext();) {
						final Object[] queryListEntry = (Object[]) it.next();
						final ThumbnailQuery pagingQuery = (ThumbnailQuery) queryListEntry[0];
						if (pagingQuery.equals(thumbQuery)) {
							// Release one reference to the matching query
							int nActiveQueries = ((Integer) queryListEntry[1]).intValue();
							--nActiveQueries;
							// Counts reach zero only through finish; an entry that was evicted
							// meanwhile is simply not found.
							queryListEntry[1] = new Integer (nActiveQueries);
							// now that we've found the query, exit the iterator loop
							break;
						}
					}
				}
				}
				// Do this once we have found and processed the current query
				mapIt.remove();
			}
		} finally {
			// Wipe out the thread local variable in the finally so that we can't forget
			localActiveSearchMap.set (null);
		}
	}

	/**
	 * Removes the first entry of the list whose reference count is zero and returns its port.
	 * Since used entries are moved to the end of the list, this is the oldest unused entry.
	 * If all are in use, then the list is searched again after a 10ms wait.
	 * 
	 * @return int The port number of the removed entry.
	 */
	private int removeOldest(final List queryList) {
		synchronized (queryList) {
			// Spins until some reference is released; waiting gives up the list lock, so a
			// release in finish can proceed meanwhile.
			for (;;) {
				for (Iterator it = queryList.iterator(); it.hasNext();) {
					final Object[] listEntry = (Object[]) it.next();
					final int nRefs = ((Integer) listEntry[1]).intValue();
					// Only an entry with no consumers may be evicted; its port is handed to the
					// new query.
					if (nRefs == 0) {
						it.remove();
						return ((Integer) listEntry[2]).intValue();
					}
				}
				// All entries are in use, so wait 10ms and then re-run the search.
				try {queryList.wait (10);} catch (InterruptedException exc) {}
			}
		}
	}


	/**
	 * Private method that translates between a CollectionConnection's TCI and our saved query lists
	 * 
	 * @param cc Used to find the query paging list of a connection whose keys agree with it.
	 * @return List a query paging list for use in adding and removing queries, created if
	 * no matching list exists yet.
	 */
	private synchronized List getQueryList (final CollectionConnection cc)
	{
		for (Iterator it = collectionPagingList.iterator(); it.hasNext();) {
			final Object[]					itObj 		= (Object[]) it.next();
			final CollectionConnection	candidateCC = (CollectionConnection) itObj[0];
			// Lists are shared by every connection whose collection keys agree, and the first
			// connection seen stays as the representative.
			if (CollectionKeyDistributor.keysAgree (cc.tci, candidateCC.tci))
				return (List) itObj[1];
		}
		// We didn't have a match on a page so we should create a page now.
		final List queryList = Collections.synchronizedList (new LinkedList ());
		final Object[] colQueries = new Object[] {cc, queryList};
		collectionPagingList.add(colQueries);
		return queryList;
	}
}
