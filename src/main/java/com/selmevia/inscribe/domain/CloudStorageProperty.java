package com.selmevia.inscribe.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How a cloud-enabled collection stores each kind of media file (SOURCE, SUPPL): storage mode 1
 * keeps it locally, 2 in cloud storage, 3 in both.
 */
public class CloudStorageProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The modes are bit flags: mode 3 is 1 | 2, so both isCloudEnabled and isLocalEnabled are
	 * true.
	 */
	public static final int STORAGE_LOCAL = 1;
	public static final int STORAGE_CLOUD = 2;

	/**
	 * Cloud type when none is set.
	 */
	private String cloudType = "GOOGLE";

	private Map<String, Integer> mediaStorageModes = new HashMap<String, Integer>();

	public void addMediaStorageMode(String mediaType, int storageMode) {
		mediaStorageModes.put(mediaType, storageMode);
	}

	public boolean isCloudEnabled(String mediaType) {
		Integer mode = mediaStorageModes.get(mediaType);
		// A media type with no mode given is never stored in the cloud.
		return mode != null && (mode & STORAGE_CLOUD) != 0;
	}

	/**
	 * A media type with no mode given is kept locally.
	 */
	public boolean isLocalEnabled(String mediaType) {
		Integer mode = mediaStorageModes.get(mediaType);
		return mode == null || (mode & STORAGE_LOCAL) != 0;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public Map<String, Integer> getMediaStorageModes() {
		return mediaStorageModes;
	}
}
