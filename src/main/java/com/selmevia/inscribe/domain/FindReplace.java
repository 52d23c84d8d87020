/*
 * Holds one find and replace job (the query, the field, the value to find and its replacement, the
 * entity type and the collection) along with its paging position and progress counter. Observers
 * registered on it are notified each time its status is changed through setStatus.
 */
package com.selmevia.inscribe.domain;

import java.util.Observable;

/**
 * A find and replace run over the records or media a query selects. Observers (the log service)
 * are told of every status change. Status: 0 queued, 1 running, 2 done, 4 failed.
 */
public class FindReplace extends Observable {

	private long id = -1;
	private String query;
	private String findField;
	private String findValue;
	private String replaceValue;
	private String entityType;
	private String collectionId;
	private long userId;
	private long requestTimestamp;
	/**
	 * Starts queued (0). Change it only through setStatus, so that observers hear of the change.
	 */
	private int status = 0;
	/**
	 * Public and with no setter, so whatever runs the job updates the processed count on the field
	 * directly.
	 */
	public int count = 0;
	private int pageSize;
	private int offset;

	/**
	 * The id arrives as an int and is widened into the long field.
	 */
	public FindReplace(int id, String query, String findField, String findValue, String replaceValue, String entityType,
			String collectionId, long userId, long requestTimestamp, int status, int count, int pageSize, int offset) {
		this.id = id;
		this.query = query;
		this.findField = findField;
		this.findValue = findValue;
		this.replaceValue = replaceValue;
		this.entityType = entityType;
		this.collectionId = collectionId;
		this.userId = userId;
		this.requestTimestamp = requestTimestamp;
		this.status = status;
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

	public String getFindField() {
		return findField;
	}

	public String getFindValue() {
		return findValue;
	}

	public String getReplaceValue() {
		return replaceValue;
	}

	public String getEntityType() {
		return entityType;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public long getUserId() {
		return userId;
	}

	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// setChanged must come before notifyObservers. Without it, java.util.Observable treats the
		// object as unchanged and calls no observer.
		this.status = status;
		setChanged();
		notifyObservers();
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getOffset() {
		return offset;
	}
}
