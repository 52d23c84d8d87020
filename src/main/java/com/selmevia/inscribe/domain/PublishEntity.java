package com.selmevia.inscribe.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to publish (or to remove from the library) one or more entities of a collection: the
 * ids are inscribe media ids (collection, record and media id), or a single empty id for a whole
 * collection action such as PURGE.
 */
public class PublishEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum statusType {
		ACTIVE, UNDER_PROCESS, FAILED, PROCESSED
	}

	public enum actionType {
		UPDATE, DELETE, SHARING_UPDATE, SHARING_DELETE, PURGE, BATCH_UPDATE
	}

	/**
	 * -1 until setLogId gives the log entry's id.
	 */
	private long logId = -1;
	private long userId;
	private Collection collection;
	private List<String> ids = new ArrayList<String>();
	private statusType status;
	private actionType action = actionType.UPDATE;
	private String creationTime;
	private String modifiedTime;
	private int totalRetry;

	/**
	 * The single-id constructors always give a list of exactly one id, with UPDATE as the default
	 * action.
	 */
	public PublishEntity(long userId, Collection collection, String id, statusType status) {
		this(userId, collection, id, status, actionType.UPDATE);
	}

	public PublishEntity(long userId, Collection collection, String id, statusType status, actionType action) {
		this.userId = userId;
		this.collection = collection;
		this.ids.add(id);
		this.status = status;
		this.action = action;
	}

	/**
	 * The caller's list is kept as is, not copied, so later changes to it change this request.
	 */
	public PublishEntity(long userId, Collection collection, List<String> ids, statusType status, actionType action) {
		this.userId = userId;
		this.collection = collection;
		this.ids = ids;
		this.status = status;
		this.action = action;
	}

	public long getUserId() {
		return userId;
	}

	public Collection getCollection() {
		return collection;
	}

	public List<String> getIds() {
		return ids;
	}

	/**
	 * The status as it is stored in the publish log.
	 */
	public String getStatus() {
		// A null status throws NullPointerException here.
		return status.toString();
	}

	public void setStatus(statusType status) {
		this.status = status;
	}

	public actionType getAction() {
		return action;
	}

	public long getLogId() {
		return logId;
	}

	public void setLogId(long logId) {
		this.logId = logId;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public int getTotalRetry() {
		return totalRetry;
	}

	public void setTotalRetry(int totalRetry) {
		this.totalRetry = totalRetry;
	}

	@Override
	public String toString() {
		return "PublishEntity[" + action + " " + status + " " + ids + "]";
	}
}
