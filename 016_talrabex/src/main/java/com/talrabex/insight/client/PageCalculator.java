package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

/**
 *  This class interprets the number of available results and
 *  calculates the page positions for them.
 */

public class PageCalculator{
  /**
   * Page size used when no size is given; the constructor always overrides it.
   */
  public static final int DEFAULT_PAGE_SIZE = 50;
/*================================================================
                Static variables and methods.
==================================================================*/

  public static void debugOut(String s){
    Debug.debugOut("PageCalculator: " + s, 2);
  }

/*================================================================
                Instance variables and methods.
==================================================================*/

  protected int resultCount   = 0;
  protected int start         = 0;
  protected int length        = 0;
  protected int pageSize      = DEFAULT_PAGE_SIZE;
  protected int page          = 1;
  protected int totalPages    = 1;
  /*
     Prepare the new PageCalculator.
  */
  public PageCalculator(int pageSize){
    this.pageSize = pageSize;
  }

  // Set the number of search results.
  public void setResultCount(int count, boolean reset) {
    resultCount = count;
    // After page 1, a non-reset count change keeps the old page total.
    if((page == 1)||(reset)) getPageCount(true);
  }

  // Return the number of search results.
  public int getResultCount() {
    return resultCount;
  }

  // Return the zero-based position of the first result on the page.
  public int getStart() {
    return start;
  }

  /**
   * Snaps to the page holding newStart; out-of-range starts are ignored, so start itself may
   * differ from newStart.
   */
  public void setStart(int newStart) {
    if((newStart >= 0)&&(newStart < getResultCount()))
    {
      setPage(getPageNumber(newStart));
    }
  }

  // Return the one-based position of the first result on the page.
  public int getPosition() {
    return start+1;
  }

  // Return the number of results on the page.
  public int getLength() {
    return length;
  }

  public int getPageSize() {
    return pageSize;
  }

  // Return the current page of results.
  public int getPageNumber() {
    return page;
  }

  // Return the page on which the specified position resides.
  public int getPageNumber(int start) {
    // With pageSize 50, position 0 is page 1 and position 50 is page 2.
    if(start >= 0 ) return (start/pageSize)+1;
    return 1;
  }

  // Return the total number of paged document sets.
  public int getPageCount(){
    return getPageCount(false);
  }

  public int getPageCount(boolean calculate){
    if(calculate) {
      // Ceiling division: 101 results at 50 per page gives 3 pages; 0 results gives 0 pages, so
      // setPage then rejects every page.
      totalPages = getResultCount()/pageSize;
      if((getResultCount()%pageSize) > 0) totalPages++;
    }
    return totalPages;
  }

  public void prevPage() {
    setPage(page - 1);
  }


 public void nextPage() {
    setPage(page + 1);
 }

  /**
    Set the current page of results and calculate the image start and length values.
  */
  public void setPage(int pageNumber) {
      // Ignore an out of bounds page.
      if (pageNumber > 0 && pageNumber <= getPageCount() ) {
        start = getPageStartPosition(pageNumber);
        page  = pageNumber;
        // The last page is short: 101 results, page 3 starts at 100 with length 1.
        length = getResultCount() - start;
        if(length > pageSize) length = pageSize;
      }
  }

  public int getPageStartPosition(int pageNumber){
    // An out of bounds page starts at 0.
    if (pageNumber > getPageCount()) return 0;
    if (pageNumber > 1) return ((pageNumber - 1)*pageSize);
    return 0;
  }
}
