/*
 * Records, for one manifest URI in one collection, the record id, the media id and an ACTIVE or
 * INACTIVE status. JdbcResourceDiscoveryDao stores and reads each instance as one table row.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * The ids (record and media) given to a harvested manifest of a collection, and whether it is still
 * in the collection.
 */
public class ManifestIdMap implements Serializable {

	protected String collectionId = null;
	protected String uri = null;
	/**
	 * -1 until saved; saveMapping sets both ids to the row's generated id.
	 */
	protected long objectId = -1;
	protected long mediaId = -1;
	/**
	 * New mappings start ACTIVE (code 1). The STATUS column holds the code, not the enum.
	 */
	protected int status = Status.ACTIVE.getCode();

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private static final long serialVersionUID = 1L;

	public enum Status {
		ACTIVE(1), INACTIVE(0);

		protected int code;

		private Status(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	public ManifestIdMap() {
	}

	/**
	 * The ids stay -1 and the status stays ACTIVE.
	 */
	public ManifestIdMap(String collectionId, String uri) {
		this.collectionId = collectionId;
		this.uri = uri;
	}
}
