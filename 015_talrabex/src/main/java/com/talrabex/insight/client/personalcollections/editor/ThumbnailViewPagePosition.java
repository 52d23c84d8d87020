package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

/**
 * This object maintains the current location for a group of thumbnails.
 *
 */
public class ThumbnailViewPagePosition
{
	/**
	 * Total number of records in the result set; page counts are derived from it with a fixed page
	 * size of 50.
	 */
	protected int resultCount;
	/**
	 * Zero-based index of the first record on the current page; getPosition adds one for display.
	 */
	protected int start;
	protected int length;
	protected int page;
	protected int totalPages;

	public ThumbnailViewPagePosition()
	{
		resultCount = 0;
		start = 0;
		length = 50;
		page = 1;
		totalPages = 1;
	}

	/**
	 * Resets the start, length, and page counts
	 */
	public void clearCounts()
	{
		resultCount = 0;
		start = 0;
		length = 50;
		page = 1;
		totalPages = 1;
	}

	/**
	 * Set the number of results that were returned
	 *
	 * @param	count	The total number of results available
	 */
	public void setResultCount(int count)
	{
		resultCount = count;
	}

	/**
	 * This method sets a reference point in a set of results. This method is called
	 * when a set of results is available and a record is identified to be on a
	 * particular page. Having that record position alow us to calculate a
	 * pagePosition object describing all the data.
	 *
	 * @param	index	An index to an element in the current results
	 * @param	total	Total count of all elements in the result list
	 */
	public void markPagePosition(int index, int total)
	{
		if (index >= 0  && index < total)
		{
			resultCount = total;
			// The page count must be recalculated before setPage, because setPage rejects any page
			// above the cached count.
			getPageCount(true);
			// For example, index 120 with total 300 gives 6 pages and page 3, so start is 100 and
			// length is 50.
			setPage(getPageNumber(index));
		}
	}

	/**
	 * Sets the page and updates the start/length accordingly.
	 * Pages outside 0 < pageNum <= pageCount are ignored.
	 *
	 * @param	pageNum		The page to set to
	 */
	public void setPage(int pageNum)
	{
		// An out-of-range page leaves start, page and length unchanged. Page 1 is also rejected
		// while the cached count is 0.
		if (pageNum > 0 && pageNum <= getPageCount())
		{
			start = getPagePosition(pageNum);
			page = pageNum;
			// The last page may be short. For example, with 120 results page 3 starts at 100 and
			// holds 20 records.
			length = getResultCount() - start;
			if (length > 50) length = 50;
		}
	}

	/**
	 * Will the default page count for the application
	 *
	 * @return	An integer representing the number of pages expressed by total and pageLength eg 5 for 1-250 records
	 */
	public int getPageCount()
	{
		return getPageCount(false);
	}

	/**
	 * Will return the number of pages given the current total and pageLength
	 *
	 * @param	recalculate		Should the total page count be recalculated vs. retursed from the cach
	 */
	public int getPageCount(boolean recalculate)
	{
		if (recalculate)
		{
			// This is a ceiling division by 50. For example, 251 results give 5 full pages plus 1,
			// which is 6 pages; 0 results give 0 pages.
			totalPages = getResultCount() / 50;
			if (getResultCount() % 50 > 0) totalPages += 1;
		}
		return totalPages;
	}

	/**
	 * Return the current page number eg 3 for records 101-150
	 *
	 * @return	An integer representing to page that this instance currently points to
	 */
	public int getPageNumber()
	{
		return page;
	}

	/**
	 * Will calculate a page number given a start position assuming that a page length = configured value
	 *
	 * @param	index	A specific record's position in a long list
	 * @return	An int representing the calculated page number
	 */
	public static int getPageNumber(int index)
	{
		if (index >= 0)
		{
			// The page number is one-based. For example, indexes 0-49 give page 1 and index 50
			// gives page 2.
			return (index / 50) + 1;
		}
		return 1;
	}

	/**
	 * Get the start position in the dataset
	 *
	 * @return	Start index
	 */
	public int getPosition()
	{
		return start + 1;
	}

	public int getResultCount()
	{
		return resultCount;
	}

	/**
	 * Convenence function to get the first part of a range for a page
	 *
	 * @param	pageNum		The page in the series for which to calculate the start
	 *						eg if length is 50, pageNum = 2 would yield 50
	 */
	public int getPagePosition(int pageNum)
	{
		// This uses the cached page count, so it may be stale until getPageCount(true) runs.
		if (pageNum > getPageCount())
		{
			return 0;
		}

		if (pageNum > 1)
		{
			return ((pageNum - 1) * 50);
		}

		return 0;
	}

	/**
	 * Get the zero based page start. To the user display 1, ie user display is zero based + 1
	 *
	 * @return	An int representing the start of the page
	 */
	public int getStart()
	{
		return start;
	}

	/**
	 * The number of records on the current page
	 *
	 * @return	The length of the current page
	 */
	public int getLength()
	{
		return length;
	}

    public static void debugOut(String msg)
    {
		Debug.debugOut(new StringBuffer().append("GWPagePosition: ").append(msg).toString(), 2);
    }
}
