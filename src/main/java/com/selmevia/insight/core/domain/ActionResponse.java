package com.selmevia.insight.core.domain;

import com.selmevia.publisher.common.domain.PublisherMedia;

/**
 * The outcome of an action of the Insight core (saving a collection, indexing a media ...).
 */
public interface ActionResponse {

	/**
	 * The codes that getStatusCode returns: SUCCESS is 1, FAILED is 0.
	 */
	public enum Status {
		SUCCESS(1), FAILED(0);

		protected int code;

		private Status(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	public boolean succeeded();

	/**
	 * 1 for success, 0 for failure.
	 */
	public int getStatusCode();

	public String getMessage();

	public PublisherMedia getPublisherMedia();

	public void setCollectionName(String collectionName);
}
