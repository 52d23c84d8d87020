/*
 * Splits a results list into fixed pages of 50 and tracks the current page's zero-based start
 * index and length, plus builds display strings for the range and page number. setResults recounts
 * the list, refreshes the cached page total, then moves to page 1. Navigation calls such as
 * setStart, prevPage and nextPage all go through setPage, which ignores out-of-range pages.
 * getPage copies the current window into a new Vector.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.server.Debug;

import java.util.List;
import java.util.Vector;

public class PageContainer {

	/**
		 Method to be used for debugging.  This method outputs the passed string.

		 @param str The string to be printed.
	 */
	public static void debugOut(String str) {
		Debug.debugOut("PageContainer: " + str, Debug.MEDIUM);
	}

	protected static final int PAGE_SIZE = 50;

	protected String objectType = "";

	protected List results;

	protected int resultCount = 0;

	/**
	 * Zero-based index into results; getPosition adds one for display.
	 */
	protected int start = 0; //POSITION is START + 1

	protected int length = PAGE_SIZE;

	protected int page = 1;

	protected int totalPages = 1;

	public PageContainer(String objectType) {
		this.objectType = objectType;
	}

	public void setResults(List results) {
		this.results = results;
		this.resultCount = (results != null ? results.size() : 0);
		// Must run before setPage(1), because setPage checks against the cached totalPages; with
		// no results the total is 0, so setPage(1) is rejected and start and length keep their
		// earlier values.
		getPageCount(true);
		setPage(1);
	}

	public int getResultCount() {
		return resultCount;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int newStart) {
		if(newStart >= 0 && newStart < getResultCount()) {
			// Snaps to the containing page's first row, e.g. newStart 120 gives page 3 and start
			// 100.
			int newPage = getPageNumber(newStart);
			setPage(newPage);
		}
	}

	public int getPosition() {
		return start + 1;
	}

	public int getLength() {
		return length;
	}

	public int getPageNumber() {
		return page;
	}

	public int getPageNumber(int position) {
		// Position 49 gives page 1 and 50 gives page 2; a negative position, such as indexOf's -1
		// for a missing row, falls back to page 1.
		return (position >= 0 ? (position / PAGE_SIZE) + 1 : 1);
	}

	public int getPageNumber(Object row) {
		return getPageNumber(results != null ? results.indexOf(row) : -1);
	}

	public int getPageCount() {
		return getPageCount(false);
	}

	public int getPageCount(boolean force) {
		if(force) {
			// Ceiling division: 120 results give 2 full pages plus a remainder, so 3.
			totalPages = (getResultCount() / PAGE_SIZE);
			if(getResultCount() % PAGE_SIZE > 0)
				totalPages++;
		}
		return totalPages;
	}

	public void prevPage() {
		int newPage = page - 1;
		setPage(newPage);
	}

	public void nextPage() {
		int newPage = page + 1;
		setPage(newPage);
	}

	public void setPage(int newPage) {
		if(newPage > 0 && newPage <= getPageCount()) {
			start = getPageStartPosition(newPage);
			page = newPage;
			// Rows left from start, clipped to PAGE_SIZE: with 120 results, page 3 starts at 100
			// and has length 20.
			length = getResultCount() - start;
			if (length > PAGE_SIZE)
				length = PAGE_SIZE;
		}
	}

	public List getPage() {
		List data = new Vector(length);
		for(int i = start; results != null && i < (start + length) && i < results.size(); i++) {
			data.add(results.get(i));
		}
		return data;
	}

	public int getPageStartPosition(int pageNumber) {
		if(pageNumber > getPageCount()) {
			return 0;
		} else if(pageNumber > 1) {
			// page-1*pagesize
			return (pageNumber-1) * PAGE_SIZE;
		} else
			return 0;
	}

	public String getRangeData() {
		StringBuffer sb = new StringBuffer(30);
		if(getResultCount() > 0) {
			int pos = getPosition();
			sb.append(objectType + "s ");
			sb.append(pos);
			sb.append(" - ");
			// Last shown row number, e.g. "Items 101 - 120 of 120".
			sb.append(pos + getLength() - 1);
			sb.append(" of ");
			sb.append(getResultCount());
		} else
			sb.append("No " + objectType.toLowerCase() + "s");
		return sb.toString();
	}

	public String getPageData() {
		return getPageData(true);
	}

	public String getPageData(boolean withLabel) {
		StringBuffer sb = new StringBuffer(30);
		if(getResultCount() > 0) {
			int page = getPageNumber();
			int max = getPageCount();
			sb.append(page);
			sb.append(" of ");
			sb.append(max);
			if(withLabel) {
				sb.append(" page");
				if(max > 1)
					sb.append("s");
			}
		}
		return sb.toString();
	}

}
