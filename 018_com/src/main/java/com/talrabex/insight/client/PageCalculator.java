package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

/**
  * This class 'master-of-the-white-magic', doing all the work for determining
  * Paging specifications.  This class is meant to be used in conjunction with
  * Paging Control Panel implementations, which hide a lot of the implementation
  * specifics, but let you set the results returned per page
  */
public class PageCalculator
{
	/** Writes a debug message prefixed with this class name
	  */
	public static void debugOut(String message)
	{
		Debug.debugOut("PageCalculator: "+message, Debug.MEDIUM);
	}

	public static final int DEFAULT_PAGE_SIZE = 50;

	/**
	 * Start is zero-based and length counts the results shown on the current page.
	 */
	protected int resultCount = 0;
	protected int start = 0;
	protected int length = 0;
	protected int pageSize = DEFAULT_PAGE_SIZE;
	protected int page = 1;
	protected int totalPages = 1;

	/** Create a new PageCalculator with the given pageSize
	  */
	public PageCalculator(int pSize)
	{
		pageSize = pSize;
	}

	/** Set the resultSet size of this PageCalculator with the given value.
	  * The page count is recalculated when on the first page or when forced.
	  */
	public void setResultCount(int newSize, boolean forceRecalc)
	{
		resultCount = newSize;
		// While on a later page the cached total is kept unless forced, so paging stays where it
		// is.
		if (page == 1 || forceRecalc)
		{
			getPageCount(true);
		}
	}

	/** @see PagingControlPanel.getResultCount() for details
	  */
	public int getResultCount() { return resultCount; }

	/** @see PagingControlPanel.getStart() for details
	  */
	public int getStart() { return start; }

	/** Moves to the page containing the given start position, if it lies
	  * within the result set
	  */
	public void setStart(int newStart)
	{
		if (newStart >= 0 && newStart < getResultCount())
		{
			setPage(getPageNumber(newStart));
		}
	}

	/** @see PagingControlPanel.getPosition() for details
	  */
	public int getPosition()
	{
		return (start+1);
	}

	/** @see PagingControlPanel.getLength() for details
	  */
	public int getLength() { return length; }

	/** Returns the number of results per page
	  */
	public int getPageSize() { return pageSize; }

	/** @see PagingControlPanel.getPageNumber() for details
	  */
	public int getPageNumber() { return page; }

	/** Returns the page number containing the given start position
	  */
	public int getPageNumber(int start)
	{
		int pageNum = 1;
		if (start >= 0)
		{
			// Example with a page size of 50: start 0 gives page 1, start 49 page 1, start 50 page
			// 2.
			pageNum = (start/pageSize)+1;
		}
		return pageNum;
	}

	/** @see PagingControlPanel.getPageCount() for details
	  */
	public int getPageCount()
	{
		return getPageCount(false);
	}

	/** @see PagingControlPanel.getPageCount() for details
	  * @param forceRecalc true if rebulding should be forced
	  */
	public int getPageCount(boolean forceRecalc)
	{
		// Without forcing, the cached count from the last recalculation is returned.
		if (forceRecalc)
		{
			// Ceiling division: 101 results with a page size of 50 give 2 full pages plus 1, so 3
			// pages; 0 results give 0 pages.
			totalPages = (getResultCount()/pageSize);
			if ((getResultCount()%pageSize) > 0)
			{
				totalPages++;
			}
		}
		return totalPages;
	}

	/** Moves to the previous page
	  */
	public void prevPage() { setPage(page-1); }

	/** Moves to the next page
	  */
	public void nextPage() { setPage(page+1); }

	/** @see PagingControlPanel.setPage() for details
	  */
	public void setPage(int newPage)
	{
		// Out-of-range pages are ignored, so prevPage on page 1 and nextPage on the last page do
		// nothing; page 1 stands even when there are no results.
		if ((newPage > 0) && (newPage <= Math.max(1, getPageCount())))
		{
			start = getPageStartPosition(newPage);
			page = newPage;
			// The last page may be short, so 101 results on page 3 give start 100 and length 1.
			length = getResultCount()-start;
			if (length > pageSize)
			{
				length = pageSize;
			}
		}
	}

	/** Returns the start position of the given page, or 0 if the page is out
	  * of range
	  */
	public int getPageStartPosition(int newPage)
	{
		int result = 0;
		// A page past the end maps to 0 rather than to a position beyond the results.
		if (newPage > getPageCount())
		{
			result = 0;
		}
		else if (newPage > 1)
		{
			result = pageSize*(newPage-1);
		}
		return result;
	}
}
