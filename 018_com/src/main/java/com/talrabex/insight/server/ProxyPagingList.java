package com.talrabex.insight.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracks, per collection, the thumbnail queries being paged and hands out a result ID for each.
 * Each entry is {query, paging count, result ID}, and an entry can be evicted only when its count
 * is 0.
 */
class ProxyPagingList
{
        /**
         * Each element is {CollectionConnection, synchronized LinkedList of entries}. Lists are
         * matched by collection key agreement, not by identity.
         */
        private final List collectionPagingList = new ArrayList();
        private int maxQueryListSize;

        // Keep track of what searches in this thread are currently active
        // so that we can decrement the paging count when the thread is finished
        private static ThreadLocal localActiveSearchMap = new ThreadLocal();

    protected void setMaxQueryListSize(int size) {
        maxQueryListSize = size;

        Iterator iterator = collectionPagingList.iterator();
        Object[] pair = null;
        List searchList = null;

        while (iterator.hasNext()) {
            pair = (Object[])iterator.next();
            searchList = (List)pair[1];

            synchronized (searchList) {
                // In case there are more than maxQueryListSize existing searches,
                // remove them.  This is to make sure, after this method is called,
                // that the number of concurrent searches is no more than maxQueryListSize.
                while (searchList.size() > maxQueryListSize) {
                    // Paging counts are not checked here, so the number of queries
                    // drops immediately, even if a query still being paged is dropped.
                    searchList.remove(0);
                }
            }
        }
    }

    protected int getMaxQueryListSize() {
        return maxQueryListSize;
    }

    protected ProxyPagingList(int queryListSize) {
        maxQueryListSize = queryListSize;
    }

    /**
     * A query equal to an existing entry reuses that entry's result ID and raises its count.
     * Whether or not the body throws, the query is recorded for this thread, so every add needs a
     * later finish() on the same thread.
     */
    protected int add(CollectionConnection cc, ThumbnailQuery searchQuery)
    {
        int resultID = 0;
        boolean found = false;
        List searchList = getQueryList(cc);
        synchronized (searchList) {
            try {
                Iterator iterator = searchList.iterator();
                Object[] pair = null;

                while (iterator.hasNext())
                {
                    pair = (Object[])iterator.next();
                    ThumbnailQuery currQuery = (ThumbnailQuery) pair[0];

                    // If this query is already in a session, return its
                    // queryID, starting to page through it once again
                    if (currQuery.equals(searchQuery)){
                        int count = ((Integer)pair[1]).intValue();
                        pair[1] = new Integer(++count);

                        // place the found match at the end of the list so it isn't
                        // the first one bumped off from calls to removeOldest()
                        iterator.remove();
                        searchList.add(pair);
                        resultID = ((Integer)pair[2]).intValue();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // We didn't find this query.  A new query takes precedence
                    // over any history.  Therefore will will add it to the queue.
                    resultID = searchList.size();

                    if (resultID >= maxQueryListSize) {
                        // Blocks until some entry's count is 0, then gives the new query that
                        // entry's ID.
                        resultID = removeOldest(searchList);
                    }
                    // The count starts at 1 because the caller is paging through this query now.
                    pair = new Object[] { searchQuery, new Integer(1), new Integer(resultID)  };
                    searchList.add(pair);
                }
            }
            finally {
                // Keep track of what searches in this thread are currently active
                // so that we can decrement the paging count when the thread is finished
                Map activeSearchThreadMap = (Map)localActiveSearchMap.get();
                if (activeSearchThreadMap == null) {
                    activeSearchThreadMap = new HashMap();
                    localActiveSearchMap.set(activeSearchThreadMap);
                }

                List activeQueries = (List)activeSearchThreadMap.get(cc);
                if (activeQueries == null) {
                    activeQueries = new ArrayList();
                    activeSearchThreadMap.put(cc, activeQueries);
                }
                activeQueries.add(searchQuery);
            }
        }
        return resultID;
    }

    /**
     * Lowers the count once for each query this thread added. Entries evicted in the meantime are
     * simply not found. The thread-local map is always cleared, so a second call does nothing.
     */
    protected void finish()
    {
        try {
            Map activeSearchThreadMap = (Map)localActiveSearchMap.get();
            if (activeSearchThreadMap == null) {
                return;
            }

            Iterator cIter = activeSearchThreadMap.keySet().iterator();
            while (cIter.hasNext()) {
                CollectionConnection cc = (CollectionConnection)cIter.next();
                Iterator queryIter = ((List)activeSearchThreadMap.get(cc)).iterator();

                List searchList = getQueryList(cc);
                synchronized (searchList) {
                  while (queryIter.hasNext()) {
                    ThumbnailQuery searchQuery = (ThumbnailQuery)queryIter.next();
                    Iterator iterator = searchList.iterator();
                    Object[] pair = null;

                    while (iterator.hasNext()) {
                        pair = (Object[])iterator.next();
                        ThumbnailQuery currQuery = (ThumbnailQuery)pair[0];

                        if (currQuery.equals(searchQuery)) {
                            int count = ((Integer)pair[1]).intValue();
                            // Reaching 0 only makes the entry evictable; it stays in the list and
                            // keeps its ID.
                            pair[1] = new Integer(--count);
                            break;
                        }
                    }
                  }
                }

                cIter.remove();
            }
        }
        finally {
            localActiveSearchMap.set(null);
        }
    }

    /**
     * Scans from the front, where the least recently added or reused entries sit, and takes the
     * first one with count 0. Keeps looping until one is found and ignores interrupts.
     */
    private int removeOldest(List searchList)
    {
        while (true)
        {
            synchronized (searchList)
            {
                Iterator iterator = searchList.iterator();
                while (iterator.hasNext())
                {
                    Object[] pair = (Object[])iterator.next();
                    if (((Integer)pair[1]).intValue() == 0) {
                        iterator.remove();
                        return ((Integer)pair[2]).intValue();
                    }
                }

                // We couldn't take an entry off the list yet, so wait for a bit
                // (giving up the list lock, so finish can release entries) and look again
                try {
                    searchList.wait(10);
                }
                catch (InterruptedException ie) { }
            }
        }
    }

    /**
     * Synchronized on this so two threads cannot create two lists for the same collection.
     */
    private synchronized List getQueryList(CollectionConnection cc)
    {
        Iterator iterator = collectionPagingList.iterator();
        while (iterator.hasNext()) {
            Object[] pair = (Object[]) iterator.next();
            CollectionConnection cCon = (CollectionConnection)pair[0];

            // If we've already got a list for this collection, we're done!
            if (CollectionKeyDistributor.keysAgree(cc.tci, cCon.tci)) {
                return (List)pair[1];
            }
        }

        // We don't have a list for this collection, so create one now
        // (Note: LinkedList is used. It keeps track of its own size)
        List newSubResults = Collections.synchronizedList(new LinkedList());

        Object[] pair = {cc, newSubResults};
        collectionPagingList.add(pair);
        return newSubResults;
    }
}
