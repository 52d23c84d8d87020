package com.selmevia.orion.editor.media;

import com.selmevia.inscribe.domain.LunaCollectionId;

import java.io.File;
import java.util.Map;

/**
 * Storage of media files outside the media server (cloud storage buckets, one per collection).
 * The calls answer with a map of the stored file's properties, keyed by the CLOUD_FILE_*
 * constants, or null when the storage refused the file.
 */
public interface ExternalStorageDAO {

	enum CLOUD_SOURCE {
		GOOGLE
	}

	/**
	 * Keys of the maps the storage calls answer with; they must stay distinct.
	 */
	int CLOUD_FILE_NAME = 1;
	int CLOUD_FILE_SIZE = 2;
	int CLOUD_FILE_CREATION_TIME = 3;
	int CLOUD_FILE_CRC32C = 4;
	int CLOUD_FILE_BUCKET = 5;

	/**
	 * Creates the bucket of the collection (if needed) and returns its name, or null.
	 */
	String createCollectionBucket(LunaCollectionId lunaCollectionId, String cloudType, Map<String, String> labels);

	/**
	 * The name of the collection's bucket.
	 */
	String getBucketName(LunaCollectionId lunaCollectionId);

	/**
	 * The checksum is compared in the form ExternalStorageUtil.generate64EncodedCrc32C makes:
	 * base64 of the big-endian CRC32C.
	 */
	Map<Integer, Object> insertIntoBucket(LunaCollectionId lunaCollectionId, File file, String destinationPath,
			Map<String, String> metadata, String crc32c);

	Map<Integer, Object> copyFile(LunaCollectionId srcLunaCollectionId, String srcPath, LunaCollectionId destLunaCollectionId,
			String destPath, Map<String, String> metadata, String crc32c);

	/**
	 * True only when the file was removed.
	 */
	boolean deleteFile(LunaCollectionId lunaCollectionId, String path);

	/**
	 * A link the file can be downloaded from.
	 */
	String getDownloadUrl(LunaCollectionId lunaCollectionId, String path);
}
