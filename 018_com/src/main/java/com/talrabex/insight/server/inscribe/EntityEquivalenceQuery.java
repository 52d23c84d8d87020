package com.talrabex.insight.server.inscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds an equivalence rule and its result classes. Results are re-sorted lazily whenever new
 * results arrive or a different paging sort is asked for.
 */
public class EntityEquivalenceQuery
	implements Serializable
{
// Static Fields *******************************************************************************************************************************

/** Serialization version id. */
static final long serialVersionUID = -4176058787064555380L;

/** Class-sorting type based on size. */
public static final int PAGING_SORT_BY_CLASS_SIZE = 0;

/** Class-sorting type based on reverse size. */
public static final int PAGING_SORT_BY_CLASS_SIZE_DESC = 1;

/** Class-sorting type based on the rule's own ordering. */
public static final int PAGING_SORT_BY_RULE = 2;

// End Static Fields ***************************************************************************************************************************

// Fields **************************************************************************************************************************************

/** The EquivalenceRule that describes this query. */
protected EquivalenceRule rule;

/** The List of EquivalenceClass objects produced from this query. */
protected List results;

/** The result offset if this is a paginated query. */
protected int resultOffset;

/** The result count if this is a paginated query. */
protected int resultCount;

/** The type of paging sort currently applied to the results. */
protected int pagingSortType = PAGING_SORT_BY_RULE;

/** Set when new results arrive so they get sorted on next access. */
private boolean needResultSort = false;

// End Fields **********************************************************************************************************************************

// Constructor *********************************************************************************************************************************

/**
 * Constructor, only takes in the EquivalenceRule.
 *
 * @param rule the EquivalenceRule that describes this query
 */
public EntityEquivalenceQuery(EquivalenceRule rule)
{
	this.rule = rule;
}

// End Constructor *****************************************************************************************************************************

// Accessors ***********************************************************************************************************************************

/**
 * This method gives the PAGING_SORT_* value of the type of sorting that
 * should be applied to this query if it uses paging. Queries
 * default to PAGING_SORT_BY_RULE.
 *
 * @see	#PAGING_SORT_BY_RULE
 * @return	the PAGING_SORT_* value of the type of sorting that
 *		should be applied to this query if it uses paging.
 */
public int getPagingSortType()
{
	return pagingSortType;
}

/**
 * This method gives the EquivalenceRule associated with this query.
 *
 * @return EquivalenceRule the EquivalenceRule the rule associated with this query
 */
public EquivalenceRule getRule()
{
	return rule;
}

/**
 * Returns the List of EquivalenceClass objects produced from this query.
 *
 * @return List List of EquivalenceClass objects produced from this query
 */
public List getResults()
{
	// Each access may re-sort the list in place, so a list returned earlier can change order
	// later.
	sortResults(pagingSortType);
	return results;
}

/**
 * Returns a specific EquivalenceClass determined by its index in the results
 * list, or null if no results exist. This method calls the getResult(int index, int pagingSortType)
 * version of this method.
 *
 * @param index	index (in the results list) of the EquivalenceClass to be returned
 */
public EquivalenceClass getResult(int index)
{
	return getResult(index, pagingSortType);
}

public EquivalenceClass getResult(int index, int pagingSortType)
{
	// A negative index passes this check and throws from get.
	if ((results != null) && (index < results.size()))
	{
		sortResults(pagingSortType);
		return (EquivalenceClass)results.get(index);
	}
	
	return null;
}

/**
 * This methods returns a sublist of the EquivalenceClass objects
 * from the results list, selected using the given offset and count
 * values. If the given offset is beyond the range of the query results
 * (or no results exist) then null is returned. If the count is zero or
 * negative, or greater than the number of results, this method returns all
 * of the results starting at the offset.
 *
 * @param offset the offset value in the list of equivalence classes  at which
 * to begin copying the results
 * @param count the number of equivalence classes to copy into the resulting
 * 		subset List.
 *
 * @return List returns a subset of the results list.
 */
public List getResults(int offset, int count)
{
	return getResults(offset, count, pagingSortType);
}

public List getResults(int offset, int count, int pagingSortType)
{
	// check if the offset exceeds the results (or no results exist)
	if ((results != null) && (offset < results.size()))
	{
		// check set to max size if needed
		if (count <= 0)
			count = results.size();
		
		// sort the results
		sortResults(pagingSortType);
		
		// copy the results over
		List subsetList = new ArrayList();
        // Clamping keeps the end inside the list. For example, with 10 results, offset 8 and count
        // 5, it copies indexes 8 and 9.
        int listLength = Math.min(results.size(), offset + count);
        
		for (int i = offset; i < listLength; i++)
			subsetList.add(results.get(i));

		// return the subset
		return subsetList;
	}

	return null;    
}

public void setResults(List results)
{
	this.results = results;
	// The flag forces the next access to sort, even when the sort type is unchanged.
	this.needResultSort = true;
}

protected void sortResults(int pagingSortType)
{
	// A sort runs only when results are new or the requested type differs from the stored one.
	if (needResultSort || (this.pagingSortType != pagingSortType))
	{
		if (results != null)
		{
			// must this be sorted by class size?
			if (pagingSortType == PAGING_SORT_BY_CLASS_SIZE)
			{
				// sort the results by ascending class size
				Collections.sort(results, new Comparator()
				{
					public int compare(Object obj0, Object obj1)
					{
						return (new Integer(((EquivalenceClass)obj0).getSize())).compareTo(new Integer(((EquivalenceClass)obj1).getSize()));
					}
				});

				// Every sort records its type, so a later read of another type sorts again.
				this.pagingSortType = pagingSortType;
			} // end if sort by size
			else if (pagingSortType == PAGING_SORT_BY_CLASS_SIZE_DESC)
			{
				// sort the results by descending class size
				Collections.sort(results, new Comparator()
				{
					public int compare(Object obj0, Object obj1)
					{
						return -(new Integer(((EquivalenceClass)obj0).getSize())).compareTo(new Integer(((EquivalenceClass)obj1).getSize()));
					}
				});

				this.pagingSortType = pagingSortType;
			} // end if sort by size descending
			else if (pagingSortType == PAGING_SORT_BY_RULE)
			{
				// sort the results using the rule's ordering
				Collections.sort(results, new Comparator()
				{
					public int compare(Object obj0, Object obj1)
					{
						// The rule defines the order, so its sortClasses must be consistent, or
						// Collections.sort may throw.
						return rule.sortClasses((EquivalenceClass)obj0, (EquivalenceClass)obj1);
					}
				});

				this.pagingSortType = pagingSortType;
			} // end sort by rule
		}
		
		// An unknown sort type clears the flag without sorting, and the results keep their current
		// order.
		needResultSort = false;
	}
}

/**
 * This method is a way for clients of this class to test whether two EntityEquivalenceQuery
 * objects are equivalent. Two queries are equivalent if the rules of their
 * queries are equivalent.
 *
 * @param obj the EntityEquivalenceQuery to compare the current instance against
 *
 * @return boolean returns true if the two queries are equivalent
 */
public boolean equals(Object obj)
{
	// Only the rules are compared, not the results or the paging. A non-query argument gives
	// false, and a null rule throws NullPointerException. hashCode is overridden alongside this.
	if (!(obj instanceof EntityEquivalenceQuery))
		return false;
	return rule.equals(((EntityEquivalenceQuery)obj).getRule());
}

/**
 * Returns a hash code consistent with equals: equal rules have the same number of criteria.
 *
 * @return int the hash code of this query
 */
public int hashCode()
{
	return (rule == null) ? 0 : rule.getCriteria().size();
}

/**
 * Returns the result count of this query.
 *
 * @return int	the result count of this query
 */
public int getResultCount()
{
	return resultCount;
}

/**
 * Sets the result count of this query.
 * 
 * @param	count	the result count of this query
 */
protected void setResultCount(int count)
{
	this.resultCount = count;
}

/**
 * Returns the record offset if this is a paginated query.
 *
 * @return int	the record offset if this is a paginated query
 */
public int getResultOffset()
{
	return resultOffset;
}

/**
 * Sets the record offset if this is a paginated query.
 * 
 * @param	offset	the record offset if this is a paginated query
 */
protected void setResultOffset(int offset)
{
	this.resultOffset = offset;
}

// End Accessors *******************************************************************************************************************************

}
