/*
 * Tracks which slice of a result list is shown as a page of defaultSize items: start is the
 * zero-based first index, length is how many items the page holds, and page is the one-based page
 * number. markPagePosition stores the total, recomputes the page count and moves to the page that
 * contains a given index.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.server.Debug;

public class GroupWindowPagePosition
{
	public static void debugOut(String msg)
	{
		Debug.debugOut("GWPagePosition: " + msg, 2);
	}

	protected int resultCount = 0;
	protected int start = 0;
	protected int length = 0;
	protected int defaultSize = 0;
	protected int page = 1;
	protected int totalPages = 1;

	public GroupWindowPagePosition(int defaultSize)
	{
		this.defaultSize = defaultSize;
		this.length = defaultSize;
	}

	public void clearCounts()
	{
		resultCount = 0;
		start = 0;
		length = defaultSize;
		page = 1;
		totalPages = 1;
	}

	public void setResultCount(int r)
	{
		resultCount = r;
	}

	/**
	 * With defaultSize 20, 45 results and index 41, pages become 3 (two full pages plus a
	 * remainder), page becomes 41/20+1 = 3, start becomes 40 and length becomes 5. An out-of-range
	 * index leaves everything unchanged.
	 */
	public void markPagePosition(int index, int totalResults)
	{
		if ((index < 0) || (index >= totalResults))
		{
			return;
		}

		resultCount = totalResults;

		getPageCount(true);

		setPage(getPageNumber(index));
	}

	/**
	 * Ignores page numbers outside 1..totalPages, and totalPages is refreshed only by
	 * getPageCount(true).
	 */
	public void setPage(int pageCount)
	{
		if(pageCount <= 0 || pageCount > getPageCount())
		{
			return;
		}

		start = getPagePosition(pageCount);

		page = pageCount;

		length = getResultCount() - start;

		if(length > defaultSize)
		{
			length = defaultSize;
		}
	}

	public int getPageCount()
	{
		return(getPageCount(false));
	}

	/**
	 * defaultSize must be non-zero, since it is the divisor.
	 */
	public int getPageCount(boolean updateTotal)
	{
		if (updateTotal == true)
		{
			totalPages = getResultCount()/defaultSize;

			if (getResultCount()%defaultSize > 0)
			{
				totalPages ++;
			}
		}

		return(totalPages);
	}

	public int getPageNumber()
	{
		return(page);
	}

	public int getPageNumber(int index)
	{
		if (index >= 0)
		{
			return((index/defaultSize) + 1);
		}
		else
		{
			return(1);
		}
	}

	public int getPosition()
	{
		return(start + 1);
	}

	public int getResultCount()
	{
		return(resultCount);
	}

	public int getPagePosition(int pageNumber)
	{

		if(pageNumber > getPageCount())
		{
			return(0);
		}
		else if(pageNumber > 1)
		{
			return((pageNumber - 1) * defaultSize);
		}
		else
		{
			return(0);
		}

	}

	public int getStart()
	{
		return(start);
	}

	public int getLength()
	{
		return(length);
	}

	public int getDefaultSize()
	{
		return(defaultSize);
	}

	public void setDefaultSize(int size)
	{
		defaultSize = size;
	}
}
