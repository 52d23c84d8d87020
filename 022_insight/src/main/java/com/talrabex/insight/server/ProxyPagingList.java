package com.talrabex.insight.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per collection, a list of {query, ref count, SID} entries shared by all threads; each
 * list is locked on its own monitor, and the outer list is locked on this object.
 */
class ProxyPagingList {
    /*********************************************
     * { CollectionConnection,
     *   List
     *      { Object[]
     *          { ThumbnailQuery,
     *            Integer (refcount),
     *            Integer (SID)
     *          }
     *        }
     *  }
     *
     *  : NOTE ****************************
     *  There is an inner List inside of CollectionPagingList !!!!
     *  so just be careful that everything looks
     *  correct for synchronization etc.
     ********************************************/
    private final List collectionPagingList = new ArrayList();
    private int maxQueryListSize;

    /**
     * Per thread, maps each connection to the query it last added; finish() uses it to release
     * those queries.
     */
    private static ThreadLocal localActiveSearchMap = new ThreadLocal();

    protected ProxyPagingList(int max)
        { maxQueryListSize = max; }

    /************************************
     * Set the max thumbnail query list size
     * may be changed on the fly so
     * deal with the fact that
     * we could shrink the search list size
     *************************************/
    protected void setMaxQueryListSize(int newMax) {
        maxQueryListSize = newMax;

        for(Iterator i = collectionPagingList.iterator(); i.hasNext();) {
            List sidList = (List)((Object[])i.next())[1];
            // The oldest entries sit at the front, so shrinking drops the least recently used
            // entries whatever their ref counts.
            synchronized(sidList) {
                /* cleanup anything if we are > max */
                for( ; sidList.size() > maxQueryListSize; ) {
                    sidList.remove(0);
                }
            }
        }
    }

    protected int getMaxQueryListSize() {
        return maxQueryListSize;
    }

    /** Adds a ThumbnailQuery to the paging list of the connection's collection,
      * or raises the ref count of an equal query already there, and returns its SID.
      * The query is remembered as active for the current thread until finish(). */
    protected int add(CollectionConnection cc, ThumbnailQuery query) {
        List sidList = getQueryList(cc);

        try {
            // removeOldest takes this same monitor again; Java locks are reentrant, so this does
            // not deadlock.
            synchronized(sidList) {
                Object[] pair;

                /* see if the query is already posted.  If it is,
                 * return it's SID, else add a new one  */
                for (Iterator i = sidList.iterator(); i.hasNext();) {
                    pair = (Object[])i.next();

                    if (((ThumbnailQuery)pair[0]).equals(query)) {
                        int refCount = ((Integer)pair[1]).intValue();
                        pair[1] = new Integer(++refCount);

                        /* change this guys position */
                        i.remove();
                        // Moving the hit to the tail keeps the list ordered by last use, so
                        // removals from the front hit the oldest entries first.
                        sidList.add(pair);

                        return ((Integer)pair[2]).intValue();
                    }

                }

                /* It wasn't found, so add it as a new one */
                int newSID = sidList.size();

                /* can only queue up to our max number */
                if(newSID >= maxQueryListSize)
                    newSID = removeOldest(sidList);

                /********************************
                 *
                 * the third element in the array is
                 * the SID.  (sid of the elements, not
                 * their position in the paging list)
                 *
                 *********************************/
                pair = new Object[] {
                    query,
                    new Integer(1), // start the ref count
                    new Integer(newSID)
                };

                // While the list is below max, the SID is its size before the add, e.g. 0, 1, 2
                // for the first three queries; once full, the evicted entry's SID is reused.
                sidList.add(pair);

                return newSID;
            }
        } finally {
            Map activeSearchMap = (Map)localActiveSearchMap.get();
            if(activeSearchMap == null) {
                activeSearchMap = new HashMap();
                localActiveSearchMap.set(activeSearchMap);
            }
            // Keyed by connection, so a second add on one connection replaces the first and
            // finish() releases only the last one.
            activeSearchMap.put(cc, query);
        }
    }

    /**
     * decrement ref counts for all current outstanding searches
     */
    protected void finish() {
        try {
            Map activeSearchMap = (Map)localActiveSearchMap.get();
            if(activeSearchMap == null)
                return;

            for(Iterator i = activeSearchMap.keySet().iterator(); i.hasNext();) {
                CollectionConnection cc = (CollectionConnection)i.next();
                ThumbnailQuery query = (ThumbnailQuery)activeSearchMap.get(cc);

                List sidList = getQueryList(cc);
                // If no equal query is found, for example after a shrink removed it, nothing is
                // decremented.
                synchronized(sidList) {
                    for (Iterator j = sidList.iterator(); j.hasNext();) {
                        Object[] pair = (Object[])j.next();
                        if (((ThumbnailQuery)pair[0]).equals(query)) {
                            int refCount = ((Integer)pair[1]).intValue();
                            pair[1] = new Integer(--refCount);
                            break;
                        }
                    }
                }
                /* done with the query of this connection */
                i.remove();
            }
        } finally {
            /* cleanup */
            localActiveSearchMap.set(null);
        }
    }

    /******************
     * removes the first entry with a ref count
     * of zero, waiting until one becomes free,
     * and returns its SID
     ******************/
    private int removeOldest(List sidList) {
        synchronized(sidList) {
            for(;;) {
                /* remove the first guy with a refcount of zero */
                for(Iterator i = sidList.iterator(); i.hasNext();) {
                    Object[] pair = (Object[])i.next();
                    if(((Integer)pair[1]).intValue() == 0) {
                        i.remove();
                        return ((Integer)pair[2]).intValue();
                    }
                }

                /* wait a bit for one to become available */
                try {
                    // wait releases the monitor so other threads can lower ref counts; nothing
                    // notifies, so this polls every 10 ms, and an interrupt does not end the loop.
                    sidList.wait(10);
                } catch(InterruptedException e) {}
            }
        }
    }

    private synchronized List getQueryList(CollectionConnection cc) {
        CollectionConnection tmpCC;

        for(Iterator i = collectionPagingList.iterator(); i.hasNext();) {
            Object[] pair = (Object[])i.next();
            tmpCC = (CollectionConnection)pair[0];

            /* does this one equal our current collection? */
            if(CollectionKeyDistributor.keysAgree(cc.tci, tmpCC.tci))
                return (List)pair[1];
        }

        /* didn't find it, so add a new one */
        List sidList = Collections.synchronizedList(new LinkedList());
        Object[] pair = {
            cc,
            sidList
        };
        collectionPagingList.add(pair);

        return sidList;
    }
}
