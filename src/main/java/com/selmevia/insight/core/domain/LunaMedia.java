/*
 * Extends Media with the LUNA string id and server details, and derives the media id and the
 * collection id from that string through InsightCoreUtils. getIdentity returns the string id, so
 * LuceneSearchIndexDao messages and other code that uses Media identity see it instead of the
 * numeric media id.
 */
package com.selmevia.insight.core.domain;

import com.selmevia.insight.core.utils.InsightCoreUtils;

/**
 * A media of a LUNA collection, identified by institutionId~collectionId~uniqueCollectionId~objectId~mediaId.
 */
public class LunaMedia extends Media {

	/**
	 * The full tilde-separated id; getMediaId and getMediaCollectionId parse it on every call.
	 */
	protected String id = null;
	protected String institutionId = null;
	/**
	 * -1 until set. It is an int here, while ManifestIdMap keeps object ids as long.
	 */
	protected int objectId = -1;
	protected int recache = 0;
	protected int status = 0;
	protected int maxWidth = 0;
	protected int maxHeight = 0;
	protected String canonicalServerAddress = null;
	protected String referenceMediaId = null;
	/**
	 * Reference urls for sizes 0 to 4, kept apart from the nine sized url fields of Media.
	 */
	protected String refUrlSize0 = null;
	protected String refUrlSize1 = null;
	protected String refUrlSize2 = null;
	protected String refUrlSize3 = null;
	protected String refUrlSize4 = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public int getRecache() {
		return recache;
	}

	public void setRecache(int recache) {
		this.recache = recache;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public String getCanonicalServerAddress() {
		return canonicalServerAddress;
	}

	public void setCanonicalServerAddress(String canonicalServerAddress) {
		this.canonicalServerAddress = canonicalServerAddress;
	}

	public String getReferenceMediaId() {
		return referenceMediaId;
	}

	public void setReferenceMediaId(String referenceMediaId) {
		this.referenceMediaId = referenceMediaId;
	}

	public String getRefUrlSize0() {
		return refUrlSize0;
	}

	public void setRefUrlSize0(String refUrlSize0) {
		this.refUrlSize0 = refUrlSize0;
	}

	public String getRefUrlSize1() {
		return refUrlSize1;
	}

	public void setRefUrlSize1(String refUrlSize1) {
		this.refUrlSize1 = refUrlSize1;
	}

	public String getRefUrlSize2() {
		return refUrlSize2;
	}

	public void setRefUrlSize2(String refUrlSize2) {
		this.refUrlSize2 = refUrlSize2;
	}

	public String getRefUrlSize3() {
		return refUrlSize3;
	}

	public void setRefUrlSize3(String refUrlSize3) {
		this.refUrlSize3 = refUrlSize3;
	}

	public String getRefUrlSize4() {
		return refUrlSize4;
	}

	public void setRefUrlSize4(String refUrlSize4) {
		this.refUrlSize4 = refUrlSize4;
	}

	private static final long serialVersionUID = 1L;

	public LunaMedia() {
	}

	/**
	 * Sets the inherited fields and widens mediaId to long; id stays null.
	 */
	public LunaMedia(String uniqueCollectionId, int objectId, int mediaId, MediaCollection collection) {
		this.uniqueCollectionId = uniqueCollectionId;
		this.objectId = objectId;
		this.mediaId = mediaId;
		this.collection = collection;
	}

	/**
	 * The media id: the last part of the id when it has the LUNA form.
	 */
	@Override
	public long getMediaId() {
		// A negative result means the string holds no media id, and the inherited mediaId field is
		// returned instead. For example, a parsed 34 is returned as 34 whatever the field holds.
		int fromId = InsightCoreUtils.getMediaIdFromLunaMediaId(id);
		return fromId >= 0 ? fromId : mediaId;
	}

	@Override
	public Object getIdentity() {
		return id;
	}

	/**
	 * The collection part of the id: institutionId~collectionId~uniqueCollectionId.
	 */
	public String getMediaCollectionId() {
		// An empty collection part becomes null.
		String cid = InsightCoreUtils.getCollectionIdFromLunaMediaId(id);
		return cid.length() == 0 ? null : cid;
	}

	/**
	 * The value of the field with the id, null when the media has none.
	 */
	public MediaFieldValue findFieldValue(int fieldId) {
		// The first match wins, and values without a field are skipped; null when none match.
		for (MediaFieldValue mfv : fieldValues) {
			if (mfv.getField() != null && mfv.getField().getFieldId() == fieldId) {
				return mfv;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "LunaMedia[" + id + "]";
	}
}
