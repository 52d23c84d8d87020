package com.selmevia.insight.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * File helpers of the Insight core.
 */
public class FileUtils {

	public static Properties readPropertiesFile(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		// Closed in finally, so a load that throws on a malformed file still releases the stream.
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}

	/**
	 * Deletes everything in the folder (not the folder itself).
	 */
	public static void deleteFolderContent(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null for a path that is not a readable directory; then nothing is
		// deleted.
		if (files != null) {
			for (File f : files) {
				// Subfolders are emptied first because File.delete removes only an empty
				// directory; failed deletes are ignored.
				if (f.isDirectory()) {
					deleteFolderContent(f);
				}
				f.delete();
			}
		}
	}
}
