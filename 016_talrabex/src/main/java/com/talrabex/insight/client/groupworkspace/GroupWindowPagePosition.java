/*
 * Tracks which page of a result list is shown for a fixed page size: zero-based start offset, item
 * count on that page, one-based page number and total pages. setPage checks against the stored
 * total, which changes only through getPageCount(true) or clearCounts, so markPagePosition
 * recomputes it before choosing the page.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.server.Debug;

public class GroupWindowPagePosition
{
protected int resultCount   = 0;
protected int start         = 0;
protected int length        = 0;
protected int defaultSize   = 0;
protected int page          = 1;
protected int totalPages    = 1;

public GroupWindowPagePosition(int pageSize)
{
	defaultSize = pageSize;
	length = pageSize;
}//end GroupWindowPagePosition(int)

public void clearCounts()
{
	resultCount   = 0;
	start         = 0;
	length        = defaultSize;
	page          = 1;
	totalPages    = 1;
}//end clearCounts

public void setResultCount(int totalCount) {resultCount = totalCount;}//end setResultCount

/**
 * Ignored unless 0 <= newStart < totalCount. Example: start 45, count 120, size 20 gives 6 pages,
 * page 3, start 40, length 20.
 */
public void markPagePosition(int newStart, int totalCount)
{
	if((newStart >= 0) && (newStart < totalCount))
	{
		resultCount = totalCount;
		getPageCount(true);
		setPage(getPageNumber(newStart));
	}//end if(newStart...
}//end markPagePosition

/**
 * Length is what remains after start, capped at the page size: page 3 of 45 items at 20 per page
 * has length 5.
 */
public void setPage(int pageNumber)
{
	if ((pageNumber > 0) && (pageNumber <= getPageCount()))
	{
		start = getPagePosition(pageNumber);
		page = pageNumber;
		length = getResultCount() - start;
		if(length > defaultSize)
			length = defaultSize;
	}//end if ... pageNumber valid
}// end setPage()

public int getPageCount() { return getPageCount(false); }//end getPageCount

/**
 * Ceiling division: 45 items at 20 per page gives 2, plus 1 for the remainder, so 3 pages.
 */
public int getPageCount(boolean calculate)
{
	if (calculate)
	{
		totalPages = getResultCount() / defaultSize;
		if ((getResultCount() % defaultSize) > 0)
			++totalPages;
	}
	return totalPages;
}// end getPageCount()

public int getPageNumber() {return page;}//end getPageNumber

public int getPageNumber(int start)
{
	int pageNumber = 1;
	if(start >= 0)
		pageNumber = (start / defaultSize) + 1;

	return pageNumber;
}//end getPageNumber

/**
 * One-based position of the page's first item, for display.
 */
public int getPosition() {return (start + 1);}//end getPosition

public int getResultCount() {return resultCount;}//end getResultCount

/**
 * Pages past the stored total, and page 1 or lower, all map to offset 0.
 */
public int getPagePosition(int pageNumber)
{
	if(pageNumber > getPageCount())
		return 0;

	if (pageNumber > 1)
		return ((pageNumber - 1) * defaultSize);

	return 0;
}// end getPagePosition()

public int getStart() { return start; }//end getStart()

public int getLength() { return length; }//end getLength

public int getDefaultSize() {return defaultSize;}//end getDefaultSize

public void setDefaultSize(int defaultSize) {this.defaultSize = defaultSize;}//end setDefaultSize

public static void debugOut(String toOut)
{
	Debug.debugOut("GWPagePosition: " + toOut, Debug.MEDIUM);
}
}//end class GroupWindowPagePosition
