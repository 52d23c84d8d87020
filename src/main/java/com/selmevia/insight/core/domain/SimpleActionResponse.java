/*
 * Carries the outcome of an action as a status, a message, and optionally a media and a collection
 * name. It starts as a success with an empty message, and succeeded and getStatusCode are both
 * derived from the status.
 */
package com.selmevia.insight.core.domain;

import com.selmevia.publisher.common.domain.PublisherMedia;

/**
 * An ActionResponse holding its status, message and result.
 */
public class SimpleActionResponse implements ActionResponse {

	/**
	 * A new response counts as succeeded until setStatus changes it.
	 */
	protected Status status = Status.SUCCESS;
	/**
	 * Starts empty rather than null, so callers can append to or print it without a null check.
	 */
	protected String message = "";
	protected PublisherMedia publisherMedia = null;
	protected String collectionName = null;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PublisherMedia getPublisherMedia() {
		return publisherMedia;
	}

	public void setPublisherMedia(PublisherMedia publisherMedia) {
		this.publisherMedia = publisherMedia;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public SimpleActionResponse() {
	}

	/**
	 * A null status passed here makes succeeded return false and makes getStatusCode throw
	 * NullPointerException.
	 */
	public SimpleActionResponse(String message, Status status) {
		this.message = message;
		this.status = status;
	}

	public boolean succeeded() {
		return status == Status.SUCCESS;
	}

	public int getStatusCode() {
		return status.getCode();
	}
}
