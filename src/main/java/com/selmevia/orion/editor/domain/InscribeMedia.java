package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

/**
 * A media as the editor lists it: a media (or none) together with the record it is linked to
 * (or none), the commit state and status of the entry, and its summary field values. Its id joins
 * collection, record and media id with "~", e.g. "inst~1~5~42~1001", "inst~1~5~~1001" for a media
 * without record and "inst~1~5~42~" for a record without media.
 */
@XmlRootElement(name = "inscribeMedia")
public class InscribeMedia extends Media {

	private static final long serialVersionUID = 1L;

	/**
	 * The same separator as LunaCollectionId, so collection parts and the record and media parts
	 * split alike.
	 */
	public static final String SEPARATOR = LunaCollectionId.SEPARATOR;

	private String recordId;
	/**
	 * True unless set otherwise, also for entries made with the no-argument constructor.
	 */
	private boolean committed = true;
	private Map<String, String> summaryFields;

	public InscribeMedia() {
	}

	public InscribeMedia(LunaCollectionId lunaCollectionId) {
		setLunaCollectionId(lunaCollectionId);
	}

	/**
	 * The media linked to the given record.
	 */
	public InscribeMedia(LunaCollectionId lunaCollectionId, String recordId, InscribeMedia media) {
		if (media != null) {
			// The other entry's record and collection ids are overwritten below by the given ones.
			copyFrom(media);
		}
		setLunaCollectionId(lunaCollectionId);
		this.recordId = recordId;
	}

	public InscribeMedia(LunaCollectionId lunaCollectionId, String recordId, Media media, boolean committed, short status,
			Map<String, String> summaryFields, String collectionOwner) {
		if (media != null) {
			// copyMedia sets status and collection owner too; the given ones are set after it so
			// they win.
			copyMedia(media);
		}
		setLunaCollectionId(lunaCollectionId);
		this.recordId = recordId;
		this.committed = committed;
		setStatus(status);
		this.summaryFields = summaryFields;
		setCollectionOwner(collectionOwner);
	}

	/**
	 * Takes over every property of the other entry.
	 */
	public void copyFrom(InscribeMedia other) {
		copyMedia(other);
		this.recordId = other.recordId;
		this.committed = other.committed;
		// The summary map is shared with the other entry, not copied.
		this.summaryFields = other.summaryFields;
	}

	private void copyMedia(Media other) {
		setMediaId(other.getMediaId());
		setBatchId(other.getBatchId());
		setLps(other.getLps());
		setLunaCollectionId(other.getLunaCollectionId());
		setFileName(other.getFileName());
		setType(other.getType());
		setImageFiles(other.getImageFiles());
		setSupplFiles(other.getSupplFiles());
		setUrls(other.getUrls());
		setStatus(other.getStatus());
		setTitle(other.getTitle());
		setDescription(other.getDescription());
		setCopyright(other.getCopyright());
		setMetadataList(other.getMetadataList());
		setReferenceMedia(other.getReferenceMedia());
		setReferenced(other.isReferenced());
		setPermittedUsers(other.getPermittedUsers());
		setCollectionOwner(other.getCollectionOwner());
	}

	public String getId() {
		// A media id of 0 or less means no media, giving an id ending in the separator, e.g.
		// "inst~1~5~42~".
		return constructId(getLunaCollectionId(), recordId, mediaId > 0 ? String.valueOf(mediaId) : null);
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public boolean isCommitted() {
		return committed;
	}

	public void setCommitted(boolean committed) {
		this.committed = committed;
	}

	public Map<String, String> getSummaryFields() {
		return summaryFields;
	}

	public void setSummaryFields(Map<String, String> summaryFields) {
		this.summaryFields = summaryFields;
	}

	public static String constructId(LunaCollectionId lunaCollectionId, String recordId, String mediaId) {
		return constructId(String.valueOf(lunaCollectionId), recordId, mediaId);
	}

	public static String constructId(String lunaCollectionId, String recordId, String mediaId) {
		// A null record or media id leaves its part empty; a null collection id becomes "null".
		return lunaCollectionId + SEPARATOR + (recordId == null ? "" : recordId) + SEPARATOR + (mediaId == null ? "" : mediaId);
	}

	private static String part(String id, int index) {
		// splitPreserveAllTokens keeps empty parts, so in "inst~1~5~~1001" the media id stays at
		// index 4.
		String[] parts = StringUtils.splitPreserveAllTokens(id, SEPARATOR);
		// A part past the end gives "", e.g. index 4 of "inst~1~5~42".
		return parts.length > index ? parts[index] : "";
	}

	/**
	 * The collection id part ("inst~1~5") of an inscribe media id.
	 */
	public static String getCollectionIdString(String id) {
		// Relies on the collection id having exactly three parts, as in "inst~1~5".
		return part(id, 0) + SEPARATOR + part(id, 1) + SEPARATOR + part(id, 2);
	}

	/**
	 * The record id part of an inscribe media id; with nullIfEmpty an id without record gives
	 * null, else "".
	 */
	public static String getRecordId(String id, boolean nullIfEmpty) {
		String recordId = part(id, 3);
		return nullIfEmpty && recordId.isEmpty() ? null : recordId;
	}

	public static String getMediaId(String id, boolean nullIfEmpty) {
		String mediaId = part(id, 4);
		return nullIfEmpty && mediaId.isEmpty() ? null : mediaId;
	}

	@Override
	public String toString() {
		return "InscribeMedia[" + getId() + "]";
	}
}
