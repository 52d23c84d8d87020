package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

/**
 * Keeps track of the current position during a paged iterator.
 */
public class ThumbnailViewPagePosition
{
    protected int resultCount = 0;
    protected int start = 0;
    /**
     * Pages are 1-based and hold 50 items; the defaults describe one empty first page.
     */
    protected int length = 50;
    protected int page = 1;
    protected int totalPages = 1;

    /**
     * Creates a paging position. This will create a paging position object with
     * all counts and positions set to their default values.
     */
    public ThumbnailViewPagePosition()
    {
    }

    /**
     * Clears any counts that are associated with this paging position.
     */
    public void clearCounts()
    {
        this.resultCount = 0;
        this.start = 0;
        this.length = 50;
		this.page = 1;
		this.totalPages = 1;
    }

    /**
     * Sets the number of total results. This value must be set before other calls.
     * @param resultCount The total number of results.
     */
    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    /**
     * Marks a position in a list of items.
     *
     * @param itemNumber The item to mark.
     * @param resultCount This is the total number of items in the list.
     */
    public void markPagePosition(int itemNumber, int resultCount) {
		// Out-of-range items, including any item when resultCount is 0, leave the position
		// unchanged.
		if(itemNumber >= 0 && itemNumber < resultCount) {
			this.resultCount = resultCount;
			// The page count is recomputed first because setPage checks against the cached
			// totalPages.
			getPageCount(true);
			setPage(getPageNumber(itemNumber));
		}
	}

    /**
     * Moves the paging position to another page.
     *
     * @param page Which page to move to.
     */
    public void setPage(int page)
    {
        // Pages outside 1..getPageCount() are ignored; the count is the cached value, not
        // recomputed.
        if(page > 0 && page <= getPageCount())
        {
            start = getPagePosition(page);
            this.page = page;
            // The last page may be short: with 120 results, page 3 starts at 100 and has length
            // 20.
            length = getResultCount() - start;
			if(length>50)
				length =50;
        }
    }


    /**
     * Returns the number of pages this paging position has.
     * @return The total number of pages availible in the iterator.
     */
    public int getPageCount()
    {
		return getPageCount(false);
	}
	
	/**
     * Returns the number of pages this paging position has.
     * @param recalc true to recompute the page count from the result count first
     * @return The total number of pages availible in the iterator.
     */
    public int getPageCount(boolean recalc)
    {
		if(recalc){
        	// Rounds up: 120 results give 2 full pages plus 1 partial, so 3; 0 results give 0
        	// pages.
        	totalPages = getResultCount() / 50;
        	if( (getResultCount() % 50) > 0)
         	   totalPages++;
		}
       	return totalPages;        
    }

    /**
     * Returns the current page that this paging position is on.
     * @return What page this paging position is on.
     */
    public int getPageNumber()
    {
        return page;
    }

    /**
     * Computes the page that contains the given thumbnail position.
     * @param position an integer thumbnail position
     * @return the 1-based number of the page containing the position.
     */
    public static int getPageNumber(int position) {
		if(position >=0){
				// Positions are 0-based; e.g. position 49 is on page 1 and 50 on page 2. Negative
				// positions map to page 1.
				return ( (position / 50) + 1);
		}
		else
			return 1;
	   
    }

    /**
     * Returns the absolute position in this paged iterator.
     * @return The absolute position in this paged iterator.
     */
    public int getPosition()
    {
        // Returns a 1-based position, so start 0 reads as 1.
        return (start + 1);
    }

    /**
     * The total number of results that this iterator has.
     * @return The total number of results.
     */
    public int getResultCount()
    {
        return resultCount;
    }

    /**
     * Computes a position for a given page.
     * @param page The page to compute the position for.
     * @return The position of the page in the iterator.
     */
    public int getPagePosition(int page)
    {
        // A page past the cached count maps to position 0 rather than an error.
        if(page > getPageCount())
        {
            return 0;
        }
        else
        {
            if(page > 1)
            {
                return (page - 1) * 50;
            }
            else
            {
                return 0;
            }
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

    /**
     * A method to simplify print statements to the standard out. Keeps the debug statements out of
     * non-debugging code.
     */
    public static void debugOut(String message)
    {
        Debug.debugOut("GWPagePosition: " + message, Debug.MEDIUM);
    }
}
