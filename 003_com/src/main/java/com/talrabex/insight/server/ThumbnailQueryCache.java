/*
 * Stores ThumbnailQuery objects, EntitySearchQuery objects and a single EntityEquivalenceQuery in
 * one serializable holder. Thumbnail lookups either use indexOf, which relies on
 * ThumbnailQuery.equals, or scan for a group id in insertion order. Adding a query that equals one
 * already stored replaces it in place rather than duplicating it.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Cache of <code>ThumbnailQuery</code>s and <code>EntitySearchQuery</code>s.
 */
public class ThumbnailQueryCache implements Serializable
{
    // debug routine 
    public static void debugOut(String outThis)
    {
        debugOut(outThis, 3);
    }
    public static void debugOut(String outThis, int debugLevel)
    {
        Debug.debugOut("ThumbnailQueryCache: " + outThis,debugLevel);
    }

	public static final long serialVersionUID = 3481304861061209290L;

	protected Vector queryCache;
	protected Vector esqCache;
	protected EntityEquivalenceQuery equivCache;

	public ThumbnailQueryCache()
	{
		queryCache = new Vector();
		esqCache = new Vector();
		equivCache = null;
	}

	public ThumbnailQuery getThumbnailQuery(ThumbnailQuery tq)
	{
		int index;
		ThumbnailQuery foundQuery = null;

		// Returns the stored instance, which can differ from tq in paging or cache state because
		// equals ignores those.
		index = queryCache.indexOf(tq);
		if (index > -1)
		{
			foundQuery = (ThumbnailQuery) queryCache.elementAt(index);
		}

		return foundQuery;
	}

	public ThumbnailQuery getThumbnailQuery(int groupID)
	{
		ThumbnailQuery tq;
		// Returns the first match in insertion order, or null when no query has that group.
		for (int i = 0; i < queryCache.size(); i++)
		{
			tq = (ThumbnailQuery) queryCache.elementAt(i);
			if (tq.getGroupID() == groupID)
			{
				return tq;
			}
		}
		return null;
	}

	public Vector getThumbnailQueries()
	{
		// Returns the live Vector, so changes made through it change the cache.
		return queryCache;
	}

	public Vector getThumbnailQueries(int groupID)
	{
		ThumbnailQuery tq;
		Vector queries = new Vector();
		for (int i = 0; i < queryCache.size(); i++)
		{
			tq = (ThumbnailQuery) queryCache.elementAt(i);
			if (tq.getGroupID() == groupID)
			{
				queries.addElement(tq);
			}
		}
		return queries;
	}

    public ThumbnailQuery getMatchingFieldsThumbnailQuery(ThumbnailQuery tq)
    {
	    ThumbnailQuery tqToCheck;

    	// Matches a stored query that has no criteria and whose captions, sort fields, thumbnail
    	// size and key agree with tq. tq's own criteria are not considered. A null tq returns
    	// null.
    	for(int i=0; (tq != null) && (queryCache != null) && (i < queryCache.size()); i++)
    	{
    		tqToCheck = (ThumbnailQuery) queryCache.elementAt(i);

    		//make sure there are no criteria
    		if(((tqToCheck.criteria != null) && (tqToCheck.criteria.length > 0)) ||
    		//and the caption fields are equal
				(!tq.captionFieldsEqual(tqToCheck.captionFields)) ||
    		//and the sort fields are equal
    		    (!InsightUtilities.arraysEqual(tqToCheck.sortFields, tq.sortFields)) ||
    		//and the thumb sizes are the same
    			(tqToCheck.thumbnailSize != tq.thumbnailSize) ||
    		//and they're off the same collection
    			(!CollectionKeyDistributor.keysAgree(tqToCheck,tq)))
    		{
    			continue;
    		}

    		//if we've got this far, we have ourselves a match!
    		return tqToCheck;
    	}

    	//didn't find anything
    	return null;
    }

	public void addThumbnailQuery(ThumbnailQuery tq)
	{
		addThumbnailQuery(tq, false);
	}

	public void addThumbnailQuery(ThumbnailQuery tq, boolean replaceOnGroupID)
	{
		// Queries flagged refuseResultCache are never stored.
		if (tq == null || tq.refuseResultCache())
		{
			return;
		}

		debugOut("in addThumbnailQuery().");

		int index = -1;

		// With the flag, the first query of the same group is replaced. Without it, an equal query
		// is replaced; page 2 of a stored search counts as equal. When nothing matches, the query
		// is appended.
		if (replaceOnGroupID)
		{
			ThumbnailQuery thumbQuery;
			for (int i = 0; i < queryCache.size(); i++)
			{
				thumbQuery = (ThumbnailQuery) queryCache.elementAt(i);
				if (thumbQuery.getGroupID() == tq.getGroupID())
				{
					index = i;
					break;
				}
			}
		}
		else
		{
			index = queryCache.indexOf(tq);
		}

		if (index > -1)
		{
			queryCache.setElementAt(tq, index);
		}
		else
		{
			queryCache.addElement(tq);
		}
		
		debugOut("Query cache has " + queryCache.size() + " thumbnail cache(s).");
	}

	public boolean removeThumbnailQuery(int groupID)
	{
		ThumbnailQuery tq;

		// Removes only the first query with that group; clearThumbnailQueries(int) removes all of
		// them.
		for (int i = 0; i < queryCache.size(); i++)
		{
			tq = (ThumbnailQuery) queryCache.elementAt(i);
			if (tq.getGroupID() == groupID)
			{
				queryCache.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	public void clearThumbnailQueries(int groupID)
	{
		if (queryCache == null)
		{
			return;
		}

		for (Iterator j = queryCache.iterator(); j.hasNext();)
		{
			ThumbnailQuery tq = (ThumbnailQuery) j.next();
			if (tq.getGroupID() == groupID)
			{
				j.remove();
			}
		}
	}

	public void clearThumbnailQueries()
	{
		int i;
		try
		{
		    // The index advances only when an element is kept, because remove shifts later
		    // elements left. Exceptions are swallowed.
		    for (i = 0; (queryCache != null) && (i < queryCache.size()); )
		    {
			if (queryCache.get(i) instanceof ThumbnailQuery)
			{
				queryCache.remove(i);
			}
			else
			{
				i++;
			}
		    }
		}
		catch (Exception exc)
		{
		}
	}


	public void addEntitySearchQuery(EntitySearchQuery esq)
	{
		if(esq != null)
		{
			debugOut("in addEntitySearchQuery().");

			// An entry equal to esq is replaced in place; otherwise esq is appended.
			int index = esqCache.indexOf(esq);
	
			if (index > -1)
			{
				esqCache.setElementAt(esq, index);
			}
			else
			{
				esqCache.addElement(esq);
			}
		}
		// Logged even when esq is null.
		debugOut("Query cache has " + esqCache.size() + " thumbnail cache(s).");
	}

	public EntitySearchQuery getEntitySearchQuery(EntitySearchQuery esq)
	{
		if(esq != null)
		{
			int index;
			EntitySearchQuery foundQuery = null;
	
			index = esqCache.indexOf(esq);
			if (index > -1)
			{
				foundQuery = (EntitySearchQuery) esqCache.elementAt(index);
			}
	
			return foundQuery;
		}
		else
		{
			return null;
		}
	}

	public EntityEquivalenceQuery getEntityEquivalenceQuery()
	{
		return equivCache;
	}

	public void setEntityEquivalenceQuery(EntityEquivalenceQuery query)
	{
		equivCache = query;
	}

	public void clearEntitySearchQueries()
	{
		int i;
		try
		{
		    for (i = 0; (esqCache != null) && (i < esqCache.size()); )
		    {
					if (esqCache.get(i) instanceof EntitySearchQuery)
					{
						esqCache.remove(i);
					}
					else
					{
						i++;
					}
		    }
		}
		catch (Exception exc)
		{
		}
	}
}
