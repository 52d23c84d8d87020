/*
 * Implements ExternalStorageDAO on the local disk: each collection's bucket is a directory under
 * bucketRootDir, named from the collection id. Stores and copies go through insertIntoBucket,
 * which copies the file, describes the copy in a property map and checks the CRC32C checksum
 * against the one given. Deletes and download URLs resolve the same bucket-relative path.
 */
package com.selmevia.orion.editor.media.storage;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.media.ExternalStorageDAO;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The cloud storage of the editor. Cloud storage is an outside service; here each bucket is a
 * directory under bucketRootDir (one per collection), which is what the editor's code needs to
 * store, copy, check and delete files outside the media store.
 */
public class GoogleStorageService implements ExternalStorageDAO {

	private static final Logger logger = Logger.getLogger(GoogleStorageService.class);

	/**
	 * By default the buckets sit below the JVM's temp directory unless setBucketRootDir is called.
	 */
	private String bucketRootDir = System.getProperty("java.io.tmpdir") + File.separator + "orion-buckets";

	private String bucketPrefix = "luna-";

	public void setBucketRootDir(String bucketRootDir) {
		this.bucketRootDir = bucketRootDir;
	}

	public void setBucketPrefix(String bucketPrefix) {
		this.bucketPrefix = bucketPrefix;
	}

	@Override
	public String getBucketName(LunaCollectionId lunaCollectionId) {
		// Lower-cases the prefix and id and turns each character outside a-z, 0-9, _ and - into
		// "-", so an id whose string is "Inst~Coll~1" gives "luna-inst-coll-1". Ids differing only
		// in such characters share one bucket.
		return (bucketPrefix + lunaCollectionId.toString()).toLowerCase().replaceAll("[^a-z0-9_-]", "-");
	}

	private File bucket(LunaCollectionId lunaCollectionId) {
		return new File(bucketRootDir, getBucketName(lunaCollectionId));
	}

	@Override
	public String createCollectionBucket(LunaCollectionId lunaCollectionId, String cloudType, Map<String, String> labels) {
		File bucket = bucket(lunaCollectionId);
		// An existing directory is reused, and null is returned only when the directory cannot be
		// made.
		if (!bucket.isDirectory() && !bucket.mkdirs()) {
			logger.error("Could not create bucket " + bucket);
			return null;
		}
		Properties props = new Properties();
		if (labels != null)
			props.putAll(labels);
		// Set after the labels, so it overrides any label called cloudType.
		props.setProperty("cloudType", cloudType == null ? "" : cloudType);
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(new File(bucket, ".labels"));
			props.store(out, "bucket labels");
			out.close();
		} catch (IOException e) {
			// Failing to write the labels is only logged, and the bucket name is still returned.
			logger.error("Could not write bucket labels", e);
		}
		return getBucketName(lunaCollectionId);
	}

	private Map<Integer, Object> describe(LunaCollectionId lunaCollectionId, File stored) throws IOException {
		Map<Integer, Object> response = new HashMap<Integer, Object>();
		response.put(CLOUD_FILE_NAME, stored.getName());
		// Size is a BigInteger and creation time is the copy's last-modified time in milliseconds.
		response.put(CLOUD_FILE_SIZE, BigInteger.valueOf(stored.length()));
		response.put(CLOUD_FILE_CREATION_TIME, stored.lastModified());
		// The checksum is computed from the stored copy, which is what the check in
		// insertIntoBucket compares against.
		response.put(CLOUD_FILE_CRC32C, ExternalStorageUtil.generate64EncodedCrc32C(stored));
		response.put(CLOUD_FILE_BUCKET, getBucketName(lunaCollectionId));
		return response;
	}

	/**
	 * Stores a copy of the file; a checksum that does not match the stored copy refuses it.
	 */
	@Override
	public Map<Integer, Object> insertIntoBucket(LunaCollectionId lunaCollectionId, File file, String destinationPath,
			Map<String, String> metadata, String crc32c) {
		try {
			File dest = new File(bucket(lunaCollectionId), destinationPath);
			FileUtils.copyFile(file, dest);
			Map<Integer, Object> response = describe(lunaCollectionId, dest);
			// A null checksum skips the check; a mismatch removes the copy and returns null.
			if (crc32c != null && !crc32c.equals(response.get(CLOUD_FILE_CRC32C))) {
				dest.delete();
				return null;
			}
			return response;
		} catch (IOException e) {
			logger.error("insertIntoBucket " + destinationPath, e);
			return null;
		}
	}

	@Override
	public Map<Integer, Object> copyFile(LunaCollectionId srcLunaCollectionId, String srcPath,
			LunaCollectionId destLunaCollectionId, String destPath, Map<String, String> metadata, String crc32c) {
		File src = new File(bucket(srcLunaCollectionId), srcPath);
		// A missing source or a directory gives null; otherwise the copy goes through
		// insertIntoBucket, so the checksum rule applies to it too.
		if (!src.isFile()) {
			return null;
		}
		return insertIntoBucket(destLunaCollectionId, src, destPath, metadata, crc32c);
	}

	@Override
	public boolean deleteFile(LunaCollectionId lunaCollectionId, String path) {
		// Gives false when the path is missing, and a directory is removed only when it is empty.
		return new File(bucket(lunaCollectionId), path).delete();
	}

	@Override
	public String getDownloadUrl(LunaCollectionId lunaCollectionId, String path) {
		// A file: URI of the path, built whether the file exists or not.
		return new File(bucket(lunaCollectionId), path).toURI().toString();
	}
}
