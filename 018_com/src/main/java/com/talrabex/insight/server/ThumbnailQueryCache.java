/*
 * Keeps serializable in-memory caches of thumbnail queries and entity search queries, plus one
 * entity equivalence query. Thumbnail queries live in one Vector and are found either by equals()
 * or by group ID. Adding a query replaces a matching entry in place, or appends it if there is
 * none. Entity search queries have their own Vector with the same replace-or-append rule, keyed on
 * equals(). getThumbnailQueries() returns the cache Vector itself, so callers see and can change
 * live contents.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class ThumbnailQueryCache
    implements Serializable
{
	/**
	 * Fixed value so serialized caches stay readable while it is unchanged.
	 */
	public static final long serialVersionUID = 3481304861061209290L;

	public static void debugOut(String inString)
    {
        debugOut(inString, Debug.HIGH);
    }

    public static void debugOut(String inString, int priority)
    {
        Debug.debugOut("ThumbnailQueryCache: " + inString, priority);
    }

	protected Vector queryCache;
	protected Vector esqCache;
	protected EntityEquivalenceQuery equivCache;

	public ThumbnailQueryCache()
	{
		queryCache = new Vector();
		esqCache = new Vector();
		equivCache = null;
	}

	public ThumbnailQuery getThumbnailQuery(ThumbnailQuery inQuery)
    {
    	ThumbnailQuery outQuery = null;
   		// Returns the stored instance that equals the argument, not the argument, so callers get
   		// the cached query with its state.
   		int i = queryCache.indexOf(inQuery);
   		if (i > -1) {
   			outQuery = (ThumbnailQuery)queryCache.elementAt(i);
		}
 		return outQuery;
	}

	/**
	 * Only the first query with this group ID is returned; null if none.
	 */
	public ThumbnailQuery getThumbnailQuery(int groupID)
	{
		for (int i=0; i<queryCache.size() ; i++)
		{
			ThumbnailQuery tmp = (ThumbnailQuery)queryCache.elementAt(i);
			if (tmp.getGroupID() == groupID) return tmp;
		}
		return null;
	}

	public Vector getThumbnailQueries()
    {
     return queryCache;
	}

	/**
	 * Collects every query in the group into a new Vector, which is empty when none match.
	 */
	public Vector getThumbnailQueries(int groupID)
    {
		Vector results = new Vector();
        for(int i =0; i<queryCache.size(); i++)
            {
             ThumbnailQuery tempQuery = (ThumbnailQuery)queryCache.elementAt(i);
             if(tempQuery.getGroupID() == groupID)
                 results.addElement(tempQuery);
   	        }
         return results;
    }

   public ThumbnailQuery getMatchingFieldsThumbnailQuery(ThumbnailQuery inQuery)
   {
       // A null inQuery makes the loop condition false at once, so the method returns null.
       for(int i=0;
            inQuery != null && queryCache != null && i<queryCache.size();
                i++)
       {
            ThumbnailQuery checkQuery = (ThumbnailQuery)queryCache.elementAt(i);
            // Match a query without criteria on caption fields, sort fields,
            // thumbnail size and collection keys
            if( (checkQuery.criteria == null || checkQuery.criteria.length == 0) &&
                inQuery.captionFieldsEqual(checkQuery.captionFields) &&
                InsightUtilities.arraysEqual(checkQuery.sortFields, inQuery.sortFields) &&
                checkQuery.thumbnailSize == inQuery.thumbnailSize &&
                CollectionKeyDistributor.keysAgree(checkQuery, inQuery))
            {
                // The first qualifying entry wins, even if later ones also match.
                return checkQuery;
            }
       }
       return null;
   }

	public void addThumbnailQuery(ThumbnailQuery inQuery)
    {
		addThumbnailQuery(inQuery, false);
	}

   public void addThumbnailQuery(ThumbnailQuery inQuery, boolean matchByGroup)
   {
    // Null queries and queries that refuse result caching are never stored.
    if(inQuery == null || inQuery.refuseResultCache())
        return;
    else{
    //if the query is trying to make use of cached results put add it here.
    debugOut("in addThumbnailQuery().");
    int i=-1;
    // With matchByGroup, the first entry with the same group ID is overwritten even when not
    // equal. Example: a cache of groups 3 and 5 plus a new group-5 query gives index 1 replaced
    // and size still 2.
    if( matchByGroup )
    {
        for (int j=0; j<queryCache.size(); j++)
        {
            ThumbnailQuery tmp = (ThumbnailQuery)queryCache.elementAt(j);
            if (tmp.getGroupID() == inQuery.getGroupID()) {
                i = j;
                break;
            }
        }
    }
    else
        i = queryCache.indexOf(inQuery);

    // Replacing in place keeps the entry's position and avoids duplicates.
    if (i > -1)
		    queryCache.setElementAt(inQuery, i);
	   else
        queryCache.addElement(inQuery);

    debugOut("Query cache has "+queryCache.size()+" thumbnail cache(s).");
	}
   }

	public boolean removeThumbnailQuery(int groupID)
    {
		for (int i=0; i<queryCache.size(); i++)
		{
			ThumbnailQuery tmp =
				(ThumbnailQuery)queryCache.elementAt(i);
			if (tmp.getGroupID() == groupID)
			{
			// Removes only the first entry of the group and reports whether one was found.
			queryCache.removeElementAt(i);
			return true;
			}
		}
		return false;
	}

	public void clearThumbnailQueries(int groupID)
	{
		if( this.queryCache == null ) return;
        // Iterator.remove drops every matching entry without skipping the element after a removal.
        for (Iterator it = queryCache.iterator(); it.hasNext();)
        {
          	if (((ThumbnailQuery)it.next()).getGroupID() == groupID)
          	{
             	it.remove();
          	}
        }
	}

	public void clearThumbnailQueries()
	{
		try{
		// i advances only when nothing was removed, because remove shifts later elements down.
		// Entries that are not ThumbnailQuery stay, and exceptions are ignored.
		for( int i =0;	queryCache != null && i<queryCache.size(); )
		{
		Object o = queryCache.get(i);
		if( o instanceof ThumbnailQuery )
        	queryCache.remove( i );
		else
			i++;
		}
		}catch(Exception e){}//ignore
	}

	public void addEntitySearchQuery(EntitySearchQuery inQuery)
    {
		if (inQuery != null) {
			debugOut("in addEntitySearchQuery().");
			int i = esqCache.indexOf(inQuery);
			if (i > -1)
	    		esqCache.setElementAt(inQuery, i);
		    else
   	     		esqCache.addElement(inQuery);
  	}
  // Logs the esqCache size on every call, including for null input.
  debugOut("Query cache has " + esqCache.size() + " thumbnail cache(s).");
	}

	public EntitySearchQuery getEntitySearchQuery(EntitySearchQuery inQuery){
		if (inQuery == null)
            return null;
        EntitySearchQuery outQuery = null;
   		int i = esqCache.indexOf(inQuery);
   		if (i > -1) {
   			outQuery = (EntitySearchQuery)esqCache.elementAt(i);
		}
 		return outQuery;
	}

	public EntityEquivalenceQuery getEntityEquivalenceQuery(){
		return equivCache;
	}

	public void setEntityEquivalenceQuery(EntityEquivalenceQuery inQuery)
    {
		// Single slot: each call overwrites the previous query, and null empties it.
		equivCache = inQuery;
	}

	public void clearEntitySearchQueries()
	{
		try{
		// Same shifting-index removal as clearThumbnailQueries(), here for EntitySearchQuery
		// entries.
		for( int i =0; esqCache != null && i<esqCache.size(); )
		{
		Object o = esqCache.get(i);
		if( o instanceof EntitySearchQuery )
        	esqCache.remove( i );
		else
			i++;
		}
		}catch(Exception e){}
  }
}
