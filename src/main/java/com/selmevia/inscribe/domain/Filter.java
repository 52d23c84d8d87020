/*
 * A user's saved search: its name, query text and two flags that decide who sees it and whether it
 * appears in the owner's quick list. MediaFilterService builds these from table rows and writes
 * them back, column for column.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

/**
 * A saved search of a user: its query, and whether it is shared with everyone and shown in the
 * user's quick list.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 and keeps it until MediaFilterService.createFilter assigns the newly inserted
	 * id.
	 */
	private int id = -1;
	private int ownerId;
	private String name;
	private String query;
	private boolean isPublic;
	private boolean quickList;

	public Filter() {
	}

	/**
	 * Used by MediaFilterService.query to rebuild one stored row, with its arguments in the same
	 * order as the table columns.
	 */
	public Filter(int id, int ownerId, String name, String query, boolean isPublic, boolean quickList) {
		this.id = id;
		this.ownerId = ownerId;
		this.name = name;
		this.query = query;
		this.isPublic = isPublic;
		this.quickList = quickList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isQuickList() {
		return quickList;
	}

	public void setQuickList(boolean quickList) {
		this.quickList = quickList;
	}
}
