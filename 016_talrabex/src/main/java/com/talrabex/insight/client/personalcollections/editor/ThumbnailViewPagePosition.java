/*
 * Tracks paging over a result set in fixed pages of 50: total count, zero-based start of the
 * current page, page number, items on that page and page count. markPagePosition recomputes the
 * page count before moving, because getPageCount(), setPage and getPagePosition all read the
 * cached totalPages.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

public class ThumbnailViewPagePosition
{
    protected int resultCount = 0;
    protected int start = 0;
    protected int length = 50;
    protected int page = 1;
    protected int totalPages = 1;


    public void clearCounts()
    {
        resultCount = 0;
        start = 0;
        length = 50;
        page = 1;
        totalPages = 1;
    }


    public void setResultCount(int totalCount)
    {
        resultCount = totalCount;
    }


    /**
     * Does nothing when newStart is outside 0..totalCount-1, including an empty result. Example:
     * newStart 120, totalCount 130 gives 3 pages, page 3, start 100, length 30.
     */
    public void markPagePosition(int newStart, int totalCount)
    {
        if (newStart >= 0 && newStart < totalCount)
        {
            resultCount = totalCount;
            getPageCount(true);
            setPage(getPageNumber(newStart));
        }
    }


    public void setPage(int pageNumber)
    {
        if (pageNumber > 0 && pageNumber <= getPageCount())
        {
            start = getPagePosition(pageNumber);
            page = pageNumber;
            length = (getResultCount() - start);

            if (length > 50)
            {
                length = 50;
            }
        }
    }


    public int getPageCount()
    {
        return getPageCount(false);
    }

    
    /**
     * Ceiling division: 130 results is 2 full pages plus 1 for the remainder 30, giving 3.
     */
    public int getPageCount(boolean calculate)
    {
        if (calculate)
        {
            totalPages = (getResultCount() / 50);

            if ((getResultCount() % 50) > 0)
            {
                ++totalPages;
            }
        }

        return totalPages;
    }


	public int getPageNumber()
	{
		return page;
	}
	

	/**
	 * Maps a zero-based offset to a one-based page: 0-49 is page 1 and 50 is page 2. A negative
	 * offset gives 1.
	 */
	public static int getPageNumber(int start)
	{
		if (start >= 0)
		{
			return ((start / 50) + 1);
		}
		else
		{
			return 1;
		}
	}


	public int getPosition()
	{
		return (start + 1);
	}


	public int getResultCount()
	{
		return resultCount;
	}

	public int getPagePosition(int pageNumber)
	{
		if (pageNumber > getPageCount())
		{
			return 0;
		}

		if (pageNumber > 1)
        {
            return ((pageNumber - 1) * 50);
        }
		else
		{
			return 0;
		}
	}


	public int getStart()
	{
		return start;
	}


	public int getLength()
	{
		return length;
	}

	public static void debugOut(String s)
	{
		Debug.debugOut("GWPagePosition: " + s, Debug.MEDIUM);
	}
}
