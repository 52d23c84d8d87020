/*
 * Holds one export request. The first constructor makes a new request stamped with the current
 * time, and the second rebuilds a stored one with all its progress fields. Setters update the
 * status, file name, paging and search type afterwards.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

/**
 * A requested export of search results (CSV, XML or images) and its progress. Status: 0 queued,
 * 1 running, 2 done, 3 failed. count holds the number of records exported so far.
 */
public class Export implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until an id comes from setId or the second constructor.
	 */
	private long id = -1;
	private String query;
	private String collectionId;
	private long userId;
	private long requestTimestamp;
	private int status = 0;
	private String filename;
	/**
	 * Public and without accessors, so it is read and changed directly.
	 */
	public int count = 0;
	/**
	 * For a new export, pageSize and offset start at 0 until they are set.
	 */
	private int pageSize;
	private int offset;
	private String searchType;

	public Export(String query, String collectionId, long userId) {
		this.query = query;
		this.collectionId = collectionId;
		this.userId = userId;
		// Request time in milliseconds since the epoch, fixed at creation.
		this.requestTimestamp = System.currentTimeMillis();
	}

	/**
	 * The int id is widened to long; searchType is not part of this constructor and stays null
	 * until setSearchType is called.
	 */
	public Export(int id, String query, String collectionId, long userId, long requestTimestamp, int status,
			String filename, int count, int pageSize, int offset) {
		this.id = id;
		this.query = query;
		this.collectionId = collectionId;
		this.userId = userId;
		this.requestTimestamp = requestTimestamp;
		this.status = status;
		this.filename = filename;
		this.count = count;
		this.pageSize = pageSize;
		this.offset = offset;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
}
