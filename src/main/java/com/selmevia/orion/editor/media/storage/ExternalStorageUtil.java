package com.selmevia.orion.editor.media.storage;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.media.ExternalStorageDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.zip.CRC32C;

/**
 * Paths and checksums of files in external storage.
 */
public class ExternalStorageUtil {

	/**
	 * The path of a file in the collection's bucket: the parent directories and the file name
	 * joined with "/", e.g. "SUPPL/17/page01/notes.pdf".
	 */
	public static String getStoragePath(LunaCollectionId lunaCollectionId, String[] parentDirs, String fileName,
			ExternalStorageDAO storage) {
		StringBuilder path = new StringBuilder();
		if (parentDirs != null) {
			for (String dir : parentDirs) {
				// Null and empty directories are skipped rather than adding "//"; a null fileName
				// ends the path in "null".
				if (dir != null && dir.length() > 0) {
					path.append(dir).append('/');
				}
			}
		}
		return path.append(fileName).toString();
	}

	/**
	 * The CRC32C checksum of the file, big-endian and base64 encoded (as cloud storage reports it).
	 */
	public static String generate64EncodedCrc32C(File file) throws IOException {
		CRC32C crc = new CRC32C();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				crc.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The low 32 bits in big-endian order (ByteBuffer's default): 4 bytes encode to 8 base64
		// characters ending in "==".
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
