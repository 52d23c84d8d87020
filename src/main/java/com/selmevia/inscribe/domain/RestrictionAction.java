/*
 * Holds one request to change which users may access the records and media a query selects, along
 * with its paging state and progress. The short constructor starts a new request, and the long one
 * rebuilds a stored request, including a permitted user list that was stored as a single
 * comma-separated string.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A requested change of the access restriction (the permitted users) of the records and media a
 * query selects, and its progress. Status: 0 queued, 1 running, 2 done, 3 failed.
 */
public class RestrictionAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until the long constructor or setId provides the stored id.
	 */
	private long id = -1;
	private String query;
	private String collectionId;
	private long userId;
	private long requestTimestamp;
	private int status = 0;
	/**
	 * Public, so progress can be written to it directly. There is no setter.
	 */
	public int count = 0;
	private int pageSize;
	private int offset;
	private String searchType;
	private String modificationName;
	private String description;
	private List<String> permittedUserList = new ArrayList<String>();
	/**
	 * Only stored and returned here. This class gives no meaning to its values.
	 */
	private int option;

	/**
	 * For a new request: id -1, status 0 (queued), and the request time taken from the clock at
	 * construction.
	 */
	public RestrictionAction(String query, String collectionId, long userId) {
		this.query = query;
		this.collectionId = collectionId;
		this.userId = userId;
		this.requestTimestamp = System.currentTimeMillis();
	}

	/**
	 * Rebuilds a stored request. Note that the permitted users arrive as one comma-joined string.
	 */
	public RestrictionAction(int id, String query, String collectionId, long userId, long requestTimestamp, int status,
			int count, int pageSize, int offset, String searchType, String modificationName, String description,
			String permittedUserList, int option) {
		this.id = id;
		this.query = query;
		this.collectionId = collectionId;
		this.userId = userId;
		this.requestTimestamp = requestTimestamp;
		this.status = status;
		this.count = count;
		this.pageSize = pageSize;
		this.offset = offset;
		this.searchType = searchType;
		this.modificationName = modificationName;
		this.description = description;
		// Null or empty input leaves the default empty list in place. "a,b" becomes ["a", "b"].
		// The result of Arrays.asList has a fixed size, so it is copied into an ArrayList to allow
		// later adds and removes.
		if (StringUtils.isNotEmpty(permittedUserList))
			this.permittedUserList = new ArrayList<String>(Arrays.asList(permittedUserList.split(",")));
		this.option = option;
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

	public String getModificationName() {
		return modificationName;
	}

	public void setModificationName(String modificationName) {
		this.modificationName = modificationName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getPermittedUserList() {
		return permittedUserList;
	}

	public void setPermittedUserList(List<String> permittedUserList) {
		// Keeps the caller's list itself rather than a copy.
		this.permittedUserList = permittedUserList;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}
}
