package com.talrabex.insight.server.inscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contains results and services querying for an equivalence rule, such as:
 * <li>the EquivalenceClass associated with an element
 * <li>paging elements
 *
 */
public class EntityEquivalenceQuery implements Serializable
{
	/**
	* 	Used when serializing instances of this class across the session.  This prevents
	*	deserialization failures when classes change.
	*
	* @see java.io.Serializable
	*/
	static final long serialVersionUID = -4176058787064555380L;

	/** These constants specify how the results of the query should be sorted for paging. */
	/** Sorts the results using smallest EquivalenceClass first */
	public static final int PAGING_SORT_BY_CLASS_SIZE = 0;
	/** Sorts the results using the largest EquivalenceClass first */
	public static final int PAGING_SORT_BY_CLASS_SIZE_DESC = 1;
	/** Sorts the results in the manner defined by the EquivalenceRule */
	public static final int PAGING_SORT_BY_RULE = 2;
	
	/** The type of sorting that will be used on the results, defaults to
		by equivalence rule */
	protected int pagingSortType = PAGING_SORT_BY_RULE;
	
	/** The rule this query was executed against */
	protected EquivalenceRule rule;
	
	/** The EquivalenceClass objects resulting from the query */
	protected List results;

	/** The total number of results in the query.  Used for paging */
	protected int resultCount;
	
	/** The offset into the results that this set came from.  Used for paging */
	protected int resultOffset;
	
	/** Used to determine if we need to re-sort the results the next
		time they are needed */
	private boolean needResultSort = false;
	
/**
 * Creates a new equivalence query.
 *
 */
public EntityEquivalenceQuery(EquivalenceRule rule)
{
	this.rule = rule;
	
} // end constructor

/**
* Returns the type of sorting performed on the results
**/
public int getPagingSortType()
{
	return(pagingSortType);
	
} // end getPagingSortType()

/**
 * Gets the rule associated with these query results.
 *
 */
public EquivalenceRule getRule()
{
	return(rule);
	
} // end getRule()

/**
 * Returns all the EquivalenceClass objects for this query.
 * This method should NOT be used when paging.
 *
 */
public List getResults()
{
	// This sorts the shared list in place, so earlier references to it see the new order.
	sortResults(this.pagingSortType);
	return(results);
	
} // end getResults()

/**
 * Returns a single EquivalenceClass that is obtained from this query.
 * Should be used when processing each result with the same sort type so the
 * results don't need to be re-sorted.
 *
 */
public EquivalenceClass getResult(int index)
{
	return(getResult(index, this.pagingSortType));
	
} // end getResult()

/**
 * Returns a single EquivalenceClass that is obtained from this query.
 * Should be used when processing each result with the same sort type so the
 * results don't need to be re-sorted.
 *
 */
public EquivalenceClass getResult(int index, int sortType)
{
	// A negative index passes this check and fails in get with an index exception.
	if((results != null) && (index < results.size()))
	{
		sortResults(sortType);
		return((EquivalenceClass)results.get(index));
	} else {
		return(null);
	}
} // end getResult();

/**
 * Returns the results of the query beginning at <b>start</b> and containing
 * a maxiumum of <b>count</b> results.
 *
 */
public List getResults(int start, int count)
{
	return(getResults(start, count, this.pagingSortType));
	
} // end getResults()

/**
 * Returns the results of the query beginning at <b>start</b> and containing
 * a maxiumum of <b>count</b> results.
 *
 */
public List getResults(int start, int count, int sortType)
{
	if((results != null) && (start < results.size()))
	{
		// A count of zero or less means everything from start to the end.
		if(count <= 0) count = results.size();
		
		sortResults(sortType);
		
		List pagedResults = new ArrayList();
		
		// Example: with 10 results, start 8 and count 5, maxIndex is 10, so two results are
		// returned.
		int maxIndex = Math.min(results.size(), (start + count));
		
		for(int i = start; i < maxIndex; i++)
		{
			pagedResults.add(results.get(i));
		}
		
		return(pagedResults);
	} else {
		// Returns null, not an empty list, when there are no results or start is past the end.
		return(null);
	}
} // end getResults()

/**
 * Sets the EquivalenceClass results attached to this query.
 *
 */
public void setResults(List results)
{
	this.results = results;
	// New results are unsorted, so the next read sorts them even if the sort type is unchanged.
	this.needResultSort = true;
	
} // end setResults()

/**
 * Sorts the query results using the specified type if necessary.
 *
 */
protected void sortResults(int sortType)
{
	// This sorts only when the results were replaced or a different order is requested.
	if(this.needResultSort || (this.pagingSortType != sortType))
	{
		if(this.results != null)
		{
			if(sortType == PAGING_SORT_BY_CLASS_SIZE)
			{
				Collections.sort(this.results, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						return((new Integer(((EquivalenceClass)o1).getSize())).compareTo(
							(new Integer(((EquivalenceClass)o2).getSize()))));
					}
				});
				
			this.pagingSortType = sortType;
			} else if(sortType == PAGING_SORT_BY_CLASS_SIZE_DESC) {
				Collections.sort(this.results, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						// Negating the comparison puts the largest classes first.
						return(-((new Integer(((EquivalenceClass)o1).getSize())).compareTo(
							(new Integer(((EquivalenceClass)o2).getSize())))));
					}
				});
				
				this.pagingSortType = sortType;
			} else if(sortType == PAGING_SORT_BY_RULE) {
				Collections.sort(this.results, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						// Sorting by rule compares classes by their field criterion values,
						// through EquivalenceRule.sortClasses.
						return(rule.sortClasses((EquivalenceClass)o1, (EquivalenceClass)o2));
					}
				});
				
				this.pagingSortType = sortType;
			}
		}
		
		this.needResultSort = false;
	}
} // end sortResults()

/**
 * Determines equality based on the <b>rule</b> of the query.
 *
 */
public boolean equals(Object o)
{
	// Queries are equal when their rules are equal; the results and paging state are ignored.
	return(this.rule.equals(((EntityEquivalenceQuery)o).getRule()));
	
} // end equals()

/**
* Returns the total result count for this query.
* This value should be set by the implementation class
**/
public int getResultCount()
{
	return(this.resultCount);
	
} // end getResultCount()

/**
* Sets the total result count for this query.  This value should be
* set by the implementation class.
**/
protected void setResultCount(int resultCount)
{
	this.resultCount = resultCount;
	
} // end setResultCount()

/**
* Returns the offset into the results this query came from.
* This value should be set by the implementation class.
**/
public int getResultOffset()
{
	return(this.resultOffset);
	
} // end getResultOffset()

/**
* Sets the offset into the results this query came from.
* This value should be set by the implementation class.
**/
protected void setResultOffset(int resultOffset)
{
	this.resultOffset = resultOffset;
	
} // end setResultOffset()

} // end EntityEquivalenceQuery

// END OF FILE
