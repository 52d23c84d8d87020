package com.selmevia.fileprocessing.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Leave to upload media into one batch of a collection for a limited time: the files go to the
 * ticket's collection directory below the media file root.
 */
public class MediaUploadTicket implements Serializable {

	/**
	 * Fixed, so serialized tickets stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String ticketId;
	private final String collectionId;
	private final String collectionDirectory;
	private final long batchId;
	private final long userId;
	private final List<String> supportedUploadFormats;
	private final boolean supplMedia;
	private final String clientUrl;
	private final long expiresAt;

	public MediaUploadTicket(String ticketId, String collectionId, String collectionDirectory, long batchId, long userId,
			List<String> supportedUploadFormats, boolean supplMedia, String clientUrl, long duration) {
		this.ticketId = ticketId;
		this.collectionId = collectionId;
		this.collectionDirectory = collectionDirectory;
		this.batchId = batchId;
		this.userId = userId;
		// A null format list becomes an empty list, so callers never get null; a given list is
		// kept, not copied.
		this.supportedUploadFormats = supportedUploadFormats == null ? new ArrayList<String>() : supportedUploadFormats;
		this.supplMedia = supplMedia;
		this.clientUrl = clientUrl;
		// The lifetime is counted from construction, e.g. a duration of 600000 ms expires ten
		// minutes later; a negative duration makes the ticket expired at once.
		this.expiresAt = System.currentTimeMillis() + duration;
	}

	public String getTicketId() {
		return ticketId;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getCollectionDirectory() {
		return collectionDirectory;
	}

	public long getBatchId() {
		return batchId;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * The file extensions (lower case) that may be uploaded.
	 */
	public List<String> getSupportedUploadFormats() {
		return supportedUploadFormats;
	}

	public boolean isSupplMedia() {
		return supplMedia;
	}

	/**
	 * Where the media data is sent after an upload; null to answer the uploader directly.
	 */
	public String getClientUrl() {
		return clientUrl;
	}

	public boolean isExpired() {
		// Strictly later than expiresAt, so the ticket is still valid at that exact millisecond.
		return System.currentTimeMillis() > expiresAt;
	}
}
